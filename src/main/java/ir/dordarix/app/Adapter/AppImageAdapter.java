/*
 * Shows a list of drawables in a RecyclerView, one image per row from the app_image_row layout,
 * and reports taps by adapter position. Each holder gets a callback when it is created. A tap on
 * the holder's image_layout reads the holder's current adapter position and passes it through that
 * callback to the OnAdapterItemListener given to the adapter's constructor. The adapter keeps a
 * reference to the caller's list, so the row count and the images follow that list as it stands at
 * bind time.
 */
package ir.dordarix.app.Adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import ir.dordarix.app.R;

import java.util.List;

/**
 * adapter for displaying app images in a list
 */
public class AppImageAdapter extends RecyclerView.Adapter<AppImageAdapter.HorizontalCardAdapterHolder> {

    private List<Drawable> appDrawableList;
    private Context context;
    private OnAdapterItemListener onAdapterItemListener;

    @Override
    public int getItemCount() {
        return this.appDrawableList.size();
    }

    public AppImageAdapter(List<Drawable> appDrawableList, Context context,
                           OnAdapterItemListener onAdapterItemListener) {
        this.appDrawableList = appDrawableList;
        this.context = context;
        this.onAdapterItemListener = onAdapterItemListener;
    }

    @Override
    public HorizontalCardAdapterHolder onCreateViewHolder(ViewGroup viewGroup, final int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.app_image_row, viewGroup, false);
        // The anonymous callback captures the adapter's listener, so a listener passed as null
        // fails only when a row is tapped, not when the holder is created.
        return new HorizontalCardAdapterHolder(view, new HorizontalCardAdapterHolder.OnViewHolderClicks() {
            @Override
            public void onClick(int position) {
                onAdapterItemListener.onItemClick(position);
            }
        });
    }

    @Override
    public void onBindViewHolder(HorizontalCardAdapterHolder cardViewHolder, int position) {
        // Only the image is rebound here, because click handling is fixed per holder; this is why
        // the click reads the position at tap time instead of storing the bound one.
        cardViewHolder.appImageView.setImageDrawable(appDrawableList.get(position));
    }

    public static class HorizontalCardAdapterHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        protected ImageView appImageView;

        protected LinearLayout imageLayout;

        protected OnViewHolderClicks onViewHolderClicks;

        public HorizontalCardAdapterHolder(View v, OnViewHolderClicks onViewHolderClicks) {
            super(v);
            appImageView = (ImageView) v.findViewById(R.id.app_image_view);
            imageLayout = (LinearLayout) v.findViewById(R.id.image_layout);
            imageLayout.setOnClickListener(this);
            this.onViewHolderClicks = onViewHolderClicks;
        }

        @Override
        public void onClick(View view) {
            // Only clicks from image_layout are forwarded, since it is the one view this holder
            // registers itself on.
            switch (view.getId()) {
                case R.id.image_layout:
                    onViewHolderClicks.onClick(getAdapterPosition());
                    break;
            }
        }

        public static interface OnViewHolderClicks {
            void onClick(int position);
        }
    }

    public interface OnAdapterItemListener {
        void onItemClick(int position);
    }
}

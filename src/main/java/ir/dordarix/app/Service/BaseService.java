package ir.dordarix.app.Service;

/**
 * service address and namespace used by the application
 */
public class BaseService {

    /**
     * GetDownloadUrl keeps its own copies of these values, so editing them here does not change
     * its endpoint.
     */
    protected String url = "http://app-service.example:8080/services/AppService?wsdl";
    protected String NAMESPACE = "http://app-service.example/";
    protected String SOAP_ACTION_PART_ONE = "";

}

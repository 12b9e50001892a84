/*
 * Serializable, cloneable holder of per-fax receive settings: an id, printing and upload flags, a
 * sent-log-changed flag and a PC receive port.
 */
package CydeDor.notifications;

import java.io.Serializable;

public class FaxReceiveInfo implements Cloneable, Serializable{
		private int id;    
		private boolean isPrintingFax;  
        private boolean isFaxSentLogChanged;
        private boolean isFaxUploadNeeded;
        private String faxPCReceivePort;

    public int getId() {
        return id;
}

    public void setPrintingFax(boolean isPrintingFax) {
        this.isPrintingFax = isPrintingFax;
}

    public boolean getPrintingFax() {
        return isPrintingFax; 
}

    public void setIsFaxUploadNeeded(boolean isFaxUploadNeeded) {
        this.isFaxUploadNeeded = isFaxUploadNeeded;
}

    public boolean getIsFaxUploadNeeded() {
        return isFaxUploadNeeded; 
}

    public void setFaxPCReceivePort(String faxPCReceivePort) {
		this.faxPCReceivePort = faxPCReceivePort;
}

    /**
     * Object.clone copies every field. The fields are primitives and a String, so the copy shares
     * nothing that can be changed.
     */
    public Object clone() throws CloneNotSupportedException{
        return (FaxReceiveInfo)super.clone();
}


}

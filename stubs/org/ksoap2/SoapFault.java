// Stand-in for ksoap2's SoapFault: a SOAP 1.1 fault found in a reply, thrown as an IOException.
package org.ksoap2;

import java.io.IOException;

public class SoapFault extends IOException {

    /**
     * Only faultcode and faultstring exist here; ksoap2's SoapFault also carries faultactor and
     * detail.
     */
    public String faultcode;
    public String faultstring;

    public SoapFault(String faultcode, String faultstring) {
        super(faultstring);
        this.faultcode = faultcode;
        this.faultstring = faultstring;
    }
}

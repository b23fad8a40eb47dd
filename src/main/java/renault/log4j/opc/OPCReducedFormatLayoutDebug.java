/*
 * Reduced-header layout that also writes a logged exception's trace instead of dropping it, with
 * each trace line placed after the event's header.
 */
package renault.log4j.opc;

import org.apache.log4j.Layout;
import org.apache.log4j.spi.ThrowableInformation;

/**
 * OPCReducedFormatLayoutDebug: mostra la traça de l'excepció
 */
public class OPCReducedFormatLayoutDebug extends OPCReducedFormatLayout {
 
    protected void appendTrowable(ThrowableInformation ti) {
        String[] strRep = ti.getThrowableStrRep();
        // A null string representation adds no lines.
        if (strRep != null) {
            for(int i = 0; i < strRep.length; i++){
                sbuf.append(header);
                sbuf.append( strRep[i]);
                sbuf.append(Layout.LINE_SEP);
            }
        }
    }

}

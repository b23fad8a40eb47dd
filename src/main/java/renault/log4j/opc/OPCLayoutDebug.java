/*
 * Extends OPCLayout so that a logged exception's trace follows the message line instead of being
 * dropped.
 */
package renault.log4j.opc;

import org.apache.log4j.Layout;
import org.apache.log4j.spi.ThrowableInformation;

/**
 * OPCLayoutDebug: mostra la traça de l'excepció
 */
public class OPCLayoutDebug extends OPCLayout {
 
    protected void appendTrowable(ThrowableInformation ti) {
        String[] strRep = ti.getThrowableStrRep();
        if (strRep != null) {
            for(int i = 0; i < strRep.length; i++){
                // Each trace line repeats the event's header, so every output line carries the
                // same OPC prefix.
                sbuf.append(header);
                sbuf.append( strRep[i]);
                sbuf.append(Layout.LINE_SEP);
            }
        }
    }
}

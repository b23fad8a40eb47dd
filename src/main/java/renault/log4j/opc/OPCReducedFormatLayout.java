/*
 * Produces the same OPC-style line as OPCLayout but with a shorter header: date, time, host,
 * application, level, domain and error code, without the user name and fixed filler fields.
 */
package renault.log4j.opc;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * OPCReducedFormatLayout: un layout patró per al fitxer de sortida
 *  
 */
public class OPCReducedFormatLayout extends OPCLayout {

    /**
     * Dar format a una capçalera estil OPC
     */
    protected String OPCHeader(String application, int level, String domain, int error, TimeZone timeZone)
    {
        Object[] args = new Object[8];
        Date currentDate = new Date();
        // Dates use the JVM default zone; the timeZone argument is not read here.
        TimeZone tz=TimeZone.getDefault();
		SimpleDateFormat format;
		format = new SimpleDateFormat("MMM");
        format.setTimeZone(tz);
        args[0] = padString(format.format(currentDate),3);
		format = new SimpleDateFormat("dd");
        format.setTimeZone(tz);
        args[1] = padString(format.format(currentDate),2);
		format = new SimpleDateFormat("HH:mm:ss");
        format.setTimeZone(tz);
        args[2] = padString(format.format(currentDate),8);
        // padString only truncates, so a host name such as webserver01 becomes webserve, while
        // shorter values are left unpadded.
        args[3] = padString(hostName,8);
        args[4] = padString(application,12);
        args[5] = padString(Integer.toString(level),1);
        args[6] = padString(domain,3);
        args[7] = padString(Integer.toString(error),8);
        return MessageFormat.format(
    			"{0} {1} {2} {3} {4} {5} {6} {7} ",args);
    }

}

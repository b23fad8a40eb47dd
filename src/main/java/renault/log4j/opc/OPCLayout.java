package renault.log4j.opc;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.apache.log4j.Layout;
import org.apache.log4j.spi.LoggingEvent;
import org.apache.log4j.spi.ThrowableInformation;

/**
 * OPCLayout: un layout patró per al fitxer de sortida
 *  
 */
public class OPCLayout extends Layout {
	
  /**
   * Short host name shared by all instances and resolved once at class load. Everything from the
   * first dot on is dropped, so "node1.intra" becomes "node1".
   */
  protected static String hostName = null;
  
  static {
    try{
      hostName = InetAddress.getLocalHost().getHostName();
      int dotIndex = hostName.indexOf(".");
      if (dotIndex != -1)
        hostName = hostName.substring(0, dotIndex);
    }
    catch(UnknownHostException ex){
      // This fallback keeps the host field of the header non-null when the local name cannot be
      // resolved.
      hostName = "localhost";
    }
  }
  
    protected TimeZone timeZone = TimeZone.getDefault();
    protected String conversionPattern;
    /**
     * Scratch state that each format call overwrites. Subclasses also read header when they append
     * throwable lines.
     */
    protected StringBuffer sbuf = new StringBuffer(128);

    String header;
    String message;
    
    public OPCLayout()
    {
        this.conversionPattern = "????????????";
    }
    
    public String format(LoggingEvent event) {
  	  // This must run first because it sets header and message, which the buffer is built from.
  	  formatHeader(event);
  	  sbuf.setLength(0);
      sbuf.append(header);
      sbuf.append(message);
      sbuf.append(Layout.LINE_SEP);
    	ThrowableInformation ti = event.getThrowableInformation();
    	// The base hook appends nothing, so only subclasses print stack traces.
    	if(ti != null) appendTrowable(ti);
    	return sbuf.toString();
    }

    private void formatHeader(LoggingEvent event)
    {
        int level = convertLevel(event.getLevel().getSyslogEquivalent());
        
        message=event.getRenderedMessage();
        
        String domain="APP";
        int error=0;
        
        // A message "APP 1234 Disk full" gives domain APP, error 1234 and text "Disk full". The
        // code token may be at most 8 characters, since i1-i0 must stay below 10. If the token is
        // missing or not numeric, only the 3-letter prefix is stripped, and domain stays APP with
        // error 0. A null message is written as "null".
        if(message!=null && message.length()>2) {
	      	String dom=message.substring(0,3);
	      	if(dom.equals("WAS")|| dom.equals("APP")|| dom.equals("ORA")) {
		      	int i0=message.indexOf(' ',3);
		      	int i1=message.indexOf(' ',i0+1);
		      	if(i1!=-1 && (i1-i0)<10) {
		      		try {
		      			error=Integer.parseInt(message.substring(i0+1,i1));
		      			domain=dom;
		      			message=message.substring(i1+1,message.length()).trim();
		      		} catch(NumberFormatException e) {
		      			message=message.substring(3,message.length()).trim();
		      		}
		      	} else {
		      		message=message.substring(3,message.length()).trim();
		      	}
	      	}
        }
        
        header=OPCHeader(this.conversionPattern,level,domain,error,timeZone);
    }

    public boolean ignoresThrowable()
    {
        // Returning false tells log4j that this layout handles the throwable itself.
        return false;
    }

    public void activateOptions()
    {
    }

    /**
     * Dar format a una capçalera estil OPC
     */
    protected String OPCHeader(String application, int level, String domain, int error, TimeZone timeZone)
    {
        Object[] args = new Object[9];
        Date currentDate = new Date();
		SimpleDateFormat format;
		format = new SimpleDateFormat("MMM");
        format.setTimeZone(timeZone);
        args[0] = padString(format.format(currentDate),3);
		format = new SimpleDateFormat("dd");
        format.setTimeZone(timeZone);
        args[1] = padString(format.format(currentDate),2);
		format = new SimpleDateFormat("HH:mm:ss");
        format.setTimeZone(timeZone);
        args[2] = padString(format.format(currentDate),8);
        // Every field is cut to a maximum width, because padString never lengthens a string.
        args[3] = padString(hostName,8);
        args[4] = padString(application,12);
        args[5] = padString(System.getProperty("user.name"),12);
        // Numbers become strings first so MessageFormat applies no locale grouping, which would
        // print 12345 as "12,345".
        args[6] = padString(Integer.toString(level),1);
        args[7] = padString(domain,3);
        args[8] = padString(Integer.toString(error),8);
        return MessageFormat.format(
    			"{0} {1} {2} {3} {4}[?????]: not_a_tty {5} ?????????? ?????????????????????????????? ?????? {6} {7} {8} ",args);

    }

	/**
	 * Converteix el nivell syslog al nivell OPC
	 */
    protected int convertLevel(int level)
    {
    	// This maps log4j syslog values FATAL 0, ERROR 3, WARN 4, INFO 6 and DEBUG 7 to OPC levels
    	// 1 to 5. Any other value gives 1.
    	switch(level) {
    	case 3:
    		return 2;
    	case 4:
    		return 3;
    	case 6:
    		return 4;
    	case 7:
    		return 5;
    	case 0:
    	default:
    		return 1;
    	}
    }

    /**
     * Returns s cut to at most maxLength characters. Shorter strings come back unchanged.
     */
    protected String padString(String s, int maxLength) {
    	if(s.length()<=maxLength) return s;
    	return s.substring(0,maxLength);
    }
    
    /**
     * OPCLayout without the standard trowable repport
     */
    protected void appendTrowable(ThrowableInformation ti) {
    }

    /**
     * Returns the current value of the <b>ConversionPattern</b> option.
     */
    public String getConversionPattern() {
        return conversionPattern;
    }

    /**
     * Set the <b>ConversionPattern</b> option. This is the application
     * name written in the header.
     */
    public void setConversionPattern(String conversionPattern) {
        this.conversionPattern = conversionPattern;
    }
    
}

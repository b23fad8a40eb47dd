import org.apache.log4j.Logger;

/** Logs a few events through the layouts that example/log4j.properties attaches. */
public class Example {
    public static void main(String[] args) {
        Logger log = Logger.getLogger(Example.class);
        log.info("APP 100 Application started");
        log.warn("WAS 2001 Session pool nearly full");
        log.debug("A plain message without a code");
        log.error("ORA 1017 Invalid user name or password", new IllegalStateException("login refused"));
        log.fatal("Shutting down");
    }
}

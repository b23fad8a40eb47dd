/*
 * Tests four OPC layouts end to end, plus OPCLayout.format directly. The file-based tests write a
 * log4j properties file naming one layout and configure log4j from it. Each logs a single event
 * through a FileAppender and reads the written lines back. They match those lines against regexes
 * built from a date pattern, the padded host and user, and the application name. The direct tests
 * strip the line separator and check how the level and the leading code of the message become the
 * line's tail.
 */
package renault.log4j.opc;

import static org.hamcrest.CoreMatchers.endsWith;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.Properties;
import java.util.regex.Pattern;

import org.apache.log4j.Layout;
import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.apache.log4j.spi.LoggingEvent;
import org.apache.log4j.spi.ThrowableInformation;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class OPCLayoutTest {

    /**
     * Matches one to three non-blank characters, a two-digit day, hh:mm:ss and a trailing space.
     */
    private static final String DATE = "\\S{1,3} \\d\\d \\d\\d:\\d\\d:\\d\\d ";
    private static final OPCLayout CUT = new OPCLayout();
    /**
     * The padding widths, 8 for the host and 12 for the user, must agree with what the layout
     * writes. Pattern.quote makes any regex metacharacters in the padded names match literally.
     */
    private static final String HOST = Pattern.quote(CUT.padString(OPCLayout.hostName, 8));
    private static final String USER = Pattern.quote(CUT.padString(System.getProperty("user.name"), 12));
    /**
     * The quoted pieces hold '?', '[' and ']', which are regex metacharacters and must match
     * literally.
     */
    private static final String FULL = DATE + HOST + " MyApp" + Pattern.quote("[?????]: not_a_tty ") + USER
            + Pattern.quote(" ?????????? ?????????????????????????????? ?????? ");
    /**
     * The reduced header keeps only the date, the host and the application name.
     */
    private static final String REDUCED = DATE + HOST + " MyApp ";
    /**
     * The expected stack trace in assertTrace is rebuilt from this same object, so its lines match
     * what the layout writes.
     */
    private static final Throwable BOOM = new RuntimeException("boom");

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Writes a log4j configuration file naming the layout, configures log4j from it, logs one event. */
    private List<String> log(String layout, String pattern, Level level, String message, Throwable t)
            throws IOException {
        Properties p = new Properties();
        File out = tmp.newFile();
        // Level ALL lets the DEBUG event in the reduced debug test reach the appender.
        p.setProperty("log4j.rootLogger", "ALL, X");
        p.setProperty("log4j.appender.X", "org.apache.log4j.FileAppender");
        p.setProperty("log4j.appender.X.File", out.getPath());
        p.setProperty("log4j.appender.X.layout", "renault.log4j.opc." + layout);
        // The application name travels in ConversionPattern. 'ApplicationName' is expected as
        // 'ApplicationN', its first twelve characters.
        p.setProperty("log4j.appender.X.layout.ConversionPattern", pattern);
        // TemporaryFolder.newFile throws if the name already exists, so log can run only once per
        // test.
        File config = tmp.newFile("log4j.properties");
        try (OutputStream os = new FileOutputStream(config)) {
            p.store(os, null);
        }
        PropertyConfigurator.configure(config.getPath());
        Logger.getLogger("test").log(level, message, t);
        // Resetting removes the appender, so each test configures log4j from scratch.
        LogManager.resetConfiguration();
        return Files.readAllLines(out.toPath());
    }

    /** The event is written as one line alone, matching regex: no stack-trace line follows. */
    private static void assertOneLine(String regex, List<String> lines) {
        assertEquals(1, lines.size());
        assertTrue(lines.get(0), lines.get(0).matches(regex));
    }

    /** The first line is the message; each stack-trace line follows behind the same header. */
    private static void assertTrace(String regex, String text, List<String> lines) {
        String first = lines.get(0);
        assertTrue(first, first.matches(regex + Pattern.quote(text)));
        // For example, if the first line ends 'ORA 42 Table locked', the header keeps everything
        // up to 'ORA 42 '.
        String header = first.substring(0, first.length() - text.length());
        String[] rep = new ThrowableInformation(BOOM).getThrowableStrRep();
        // The message line is followed by exactly one line per element of the trace.
        assertEquals(rep.length + 1, lines.size());
        for (int i = 0; i < rep.length; i++) {
            assertEquals(header + rep[i], lines.get(i + 1));
        }
    }

    @Test
    public void opcLayoutWritesOneLineWithoutStackTrace() throws IOException {
        // ERROR maps to 2, and the leading 'APP 1234' is kept as domain and code. BOOM is
        // attached, yet no trace lines follow.
        assertOneLine(FULL + "2 APP 1234 Disk full", log("OPCLayout", "MyApp", Level.ERROR, "APP 1234 Disk full", BOOM));
    }

    @Test
    public void opcLayoutDebugWritesStackTraceBehindHeader() throws IOException {
        assertTrace(FULL + "3 ORA 42 ", "Table locked", log("OPCLayoutDebug", "MyApp", Level.WARN, "ORA 42 Table locked", BOOM));
    }

    @Test
    public void reducedLayoutWritesShortHeaderWithoutStackTrace() throws IOException {
        assertOneLine(REDUCED + "4 WAS 7 Started", log("OPCReducedFormatLayout", "MyApp", Level.INFO, "WAS 7 Started", BOOM));
    }

    @Test
    public void reducedLayoutDebugWritesStackTraceBehindShortHeader() throws IOException {
        assertTrace(REDUCED + "5 APP 0 ", "plain text", log("OPCReducedFormatLayoutDebug", "MyApp", Level.DEBUG, "plain text", BOOM));
    }

    @Test
    public void configurationFileSetsApplicationCutToTwelveCharacters() throws IOException {
        // A message without a code gets the 'APP 0' default; here the event has no throwable.
        assertOneLine(DATE + HOST + " ApplicationN 1 APP 0 down", log("OPCReducedFormatLayout", "ApplicationName", Level.FATAL, "down", null));
    }

    private static String format(Level level, String message) {
        String line = new OPCLayout().format(new LoggingEvent("x", Logger.getLogger("x"), level, message, null));
        // The separator is dropped so endsWith compares only the visible text.
        return line.substring(0, line.length() - Layout.LINE_SEP.length());
    }

    @Test
    public void leadingCodeSetsDomainAndErrorOnlyWhenNumericAndAtMostEightCharacters() {
        // Eight digits are accepted. With nine digits, 'ORA ' is dropped and 'APP 0' precedes the
        // rest, and a non-numeric code loses its domain the same way. An unknown domain such as
        // 'XYZ' stays in the message text.
        assertThat(format(Level.INFO, "WAS 12345678 text"), endsWith(" WAS 12345678 text"));
        assertThat(format(Level.INFO, "ORA 123456789 text"), endsWith(" APP 0 123456789 text"));
        assertThat(format(Level.INFO, "WAS abc text"), endsWith(" APP 0 abc text"));
        assertThat(format(Level.INFO, "XYZ 12 text"), endsWith(" APP 0 XYZ 12 text"));
        assertThat(format(Level.INFO, "ok"), endsWith(" APP 0 ok"));
        assertThat(format(Level.INFO, null), endsWith(" APP 0 null"));
    }

    @Test
    public void levelsMapToOpcLevels() {
        // FATAL through DEBUG map to 1 through 5, in that order.
        assertThat(format(Level.FATAL, "m"), endsWith(" 1 APP 0 m"));
        assertThat(format(Level.ERROR, "m"), endsWith(" 2 APP 0 m"));
        assertThat(format(Level.WARN, "m"), endsWith(" 3 APP 0 m"));
        assertThat(format(Level.INFO, "m"), endsWith(" 4 APP 0 m"));
        assertThat(format(Level.DEBUG, "m"), endsWith(" 5 APP 0 m"));
    }
}

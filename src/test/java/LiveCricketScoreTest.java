/*
 * Tests the score MIDlet end to end inside MicroEmulator, using a local HTTP server started in a
 * child JVM that answers each request with the current contents of a temporary file. The setup
 * writes that file, starts the server, routes HTTP through it and launches the MIDlet once for the
 * whole class. The tests then share one running MIDlet and must run in name order, test1 to test4,
 * because each one starts on the screen the previous one left. Screen checks poll the current
 * form, and key presses call the display's command handler directly.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

// Runs the MIDlet in MicroEmulator's headless runner and drives it as the soft keys do, in the order a user would.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LiveCricketScoreTest
{
    /**
     * Rewritten by the tests between presses; the server reads it again on every request.
     */
    private static File scoreFile;

    @BeforeClass
    public static void startEmulator() throws Exception
    {
        scoreFile = File.createTempFile("score", ".txt");
        scoreFile.deleteOnExit();
        writeScore("245/3 (45.2 ov)", "Kohli 88, Rahul 41");
        // Binding to port 0 makes the OS choose a free port, which is released so the child server
        // can bind it.
        ServerSocket socket = new ServerSocket(0);
        int port = socket.getLocalPort();
        socket.close();
        // The java launcher runs the single source file directly, with the port and the file path
        // as arguments.
        Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
            "stubs/ScoreServer.java", "" + port, scoreFile.getPath()).inheritIO().start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        // Proxy settings send the JDK's HTTP connections to the local server, which serves the
        // feed path.
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", "" + port);
        // Waits until a connection succeeds, trying up to 300 times 100 ms apart, about 30
        // seconds.
        for (int i = 0; ; i++)
        {
            try
            {
                new Socket("localhost", port).close();
                break;
            }
            catch (Exception e)
            {
                assertTrue("the score server did not start", i < 300);
                Thread.sleep(100);
            }
        }
        Headless.main(new String[] {"LiveCricketScore"});
    }

    private static void writeScore(String score, String players) throws Exception
    {
        // Key=value lines; the expected screen text in assertLiveScore is built from the same
        // values.
        Files.write(scoreFile.toPath(), ("mt=India v Australia\nbt=India\nstatus=live\ncurrent=" + score
            + "\nbatting=" + players + "\ndate=11 Dec 2026\n").getBytes());
    }

    private static DisplayAccess display()
    {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    // The current form as "title: text", once it is the one expected or after ten seconds.
    private static String waitFor(String expected) throws Exception
    {
        String shown = null;
        // Polls up to 200 times 50 ms apart and returns the last text seen, so a failed
        // assertEquals shows what was actually on screen; a screen that is not a Form counts as
        // null.
        for (int i = 0; i < 200 && !expected.equals(shown); i++)
        {
            Thread.sleep(50);
            Displayable current = display().getCurrent();
            shown = current instanceof Form
                ? current.getTitle() + ": " + ((StringItem) ((Form) current).get(0)).getText() : null;
        }
        return shown;
    }

    private static Command command(String label)
    {
        // Looks up the command by its label and returns null if no command has that label.
        Vector commands = display().getCurrentUI().getCommandsUI();
        for (int i = 0; i < commands.size(); i++)
        {
            Command command = ((CommandUI) commands.elementAt(i)).getCommand();
            if (command.getLabel().equals(label))
            {
                return command;
            }
        }
        return null;
    }

    private static void press(String label)
    {
        // Delivers the command to the current screen as a soft-key press would.
        display().commandAction(command(label), display().getCurrent());
    }

    private static void assertLiveScore(String score, String players) throws Exception
    {
        String expected = "Live Score: Date:11 Dec 2026\nCurrent Match: India v Australia\nTeam Batting: India\n"
            + "Score: " + score + "\nPlayers Batting: " + players;
        assertEquals(expected, waitFor(expected));
    }

    @Test
    public void test1Launch() throws Exception
    {
        String welcome = "Live Cricket Score: Welcome to Live Cricket Score. "
            + "Select 'Show Live Score' to see the live score";
        assertEquals(welcome, waitFor(welcome));
        assertNotNull(command("Exit"));
        assertNotNull(command("Show Live Score"));
    }

    @Test
    public void test2ShowLiveScore() throws Exception
    {
        press("Show Live Score");
        assertLiveScore("245/3 (45.2 ov)", "Kohli 88, Rahul 41");
    }

    @Test
    public void test3Refresh() throws Exception
    {
        // Rewrites the file before Refresh, so the new score can only come from a fresh request.
        writeScore("251/4 (46.1 ov)", "Rahul 44, Pant 2");
        press("Refresh");
        assertLiveScore("251/4 (46.1 ov)", "Rahul 44, Pant 2");
        // With the file gone the server cannot read it, so the request fails and the MIDlet should
        // show its error text.
        scoreFile.delete();
        press("Refresh");
        String error = "Live Score: An error occurred during the read process";
        assertEquals(error, waitFor(error));
    }

    @Test
    public void test4Exit() throws Exception
    {
        press("Exit");
        // After Exit the emulator's current MIDlet is its launcher.
        assertEquals("org.microemu.app.launcher.Launcher", MIDletBridge.getCurrentMIDlet().getClass().getName());
    }
}

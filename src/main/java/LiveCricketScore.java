/*
 * Shows a welcome screen and, on Show Live Score or Refresh, switches to a wait screen and starts
 * a background thread that downloads a plain-text score over HTTP. The thread reads the whole
 * reply into a buffer, parses fixed lines into a Score, and puts its text on the score form. A
 * failure to connect or read puts an error message there instead. The forms and the result item
 * are built once and reused for every refresh.
 */
import java.io.IOException;
import java.io.InputStreamReader;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;

public class LiveCricketScore extends MIDlet implements CommandListener, Runnable {

    private Command mExitCommand                = new Command("Exit", Command.EXIT, 0);
    private Command mShowLiveScoreCommand        = new Command("Show Live Score", Command.SCREEN, 0);
    private Command mRefreshCommand            = new Command("Refresh", Command.SCREEN, 0);

    /**
     * The progress form has no commands, so the user stays on it until the worker thread sets
     * another screen.
     */
    private Form mWelcomeForm, mProgressForm, mScoreForm;
    /**
     * Shared between the UI and the worker thread; each fetch replaces its text, so the score form
     * shows only the latest score or error.
     */
    private StringItem mResultStringItem        = new StringItem(null, null);
    private StringItem mWaitStringItem            = new StringItem(null, "Application is connecting to the Internet");
    private StringItem mWelcomeStringItem        = new StringItem(null, "Welcome to Live Cricket Score. " +
                                                                         "Select 'Show Live Score' to see the live score");
    private Display mDisplay;

    public LiveCricketScore()
    {
        mWelcomeForm = new Form("Live Cricket Score");
        mWelcomeForm.append(mWelcomeStringItem);
        mWelcomeForm.addCommand(mExitCommand);
        mWelcomeForm.addCommand(mShowLiveScoreCommand);
        mWelcomeForm.setCommandListener(this);

        mScoreForm = new Form("Live Score");
        mScoreForm.addCommand(mRefreshCommand);
        mScoreForm.addCommand(mExitCommand);
        mScoreForm.setCommandListener(this);
        mScoreForm.append(mResultStringItem);

        mProgressForm = new Form("Please wait...");
        mProgressForm.append(mWaitStringItem);
    }

    public void startApp()
    {
        // The display is fetched here, not in the constructor; commandAction and run rely on it,
        // and commands can arrive only after a form has been shown.
        mDisplay = Display.getDisplay(this);
        mDisplay.setCurrent(mWelcomeForm);
    }

    public void pauseApp() {}

    public void destroyApp(boolean unconditional) {}

    /**
     * The Exit command object is added to both forms, so this identity check works on either
     * screen.
     */
    public void commandAction(Command command, Displayable displayable)
    {
        if (command == mExitCommand)
        {
            destroyApp(false);
            notifyDestroyed();
        }
        else if (command == mShowLiveScoreCommand || command == mRefreshCommand)
        {
            mDisplay.setCurrent(mProgressForm);
            // The network work runs off the event thread, and each press starts a new thread.
            new Thread(this).start();
        }
    }

    public void run()
    {
        // The second argument makes the progress form current once the alert is dismissed.
        mDisplay.setCurrent(new Alert("hehe", "Reached run()", null, null),
            mProgressForm);
        String url = null;
        HttpConnection conn = null;
        try
        {
            url = "http://livechat.rediff.com/sports/score/score.txt";
            conn = (HttpConnection) Connector.open(url);
        }
        catch (IOException e)
        {
            System.out.println("Unable to connect to: " + url);
            mResultStringItem.setText("Unable to connect to: " + url);
            mDisplay.setCurrent(mScoreForm);
            return;
        }
        // Read in from the connection
        StringBuffer sb = new StringBuffer();
        try
        {
            InputStreamReader isr =  new InputStreamReader(conn.openInputStream());
            char[] buffer = new char[100];
            int count;
            // read may return fewer than 100 chars, so only count chars are appended; 250 chars
            // arrive as 100, 100 and 50, then -1 ends the loop.
            while((count = isr.read(buffer, 0, buffer.length)) != -1)
            {
                sb.append(buffer, 0, count);
            }
            isr.close();
            conn.close();
        }
        catch (IOException e)
        {
            System.out.println("An error occurred during the read process");
            mResultStringItem.setText("An error occurred during the read process");
            mDisplay.setCurrent(mScoreForm);
            return;
        }

        // Parse and fill out the cricket score.
        String score = getScore(sb).toString();
        mResultStringItem.setText(score);
        mDisplay.setCurrent(mScoreForm);
   }

    private Score getScore(StringBuffer sb)
    {
        String downloadedText = new String(sb);
        StringTokenizer st = new StringTokenizer(downloadedText, '\n');
        Score score = new Score();
        // The parsing expects a fixed line order: match and batting team after a 3-character
        // prefix, one skipped line, score and batsmen after 8 characters, and date after 5.
        score.match = st.nextToken().substring(3);
        score.batting = st.nextToken().substring(3);
                st.nextToken(); // ignore this line
        score.currentScore = st.nextToken().substring(8);
        score.currentBatting = st.nextToken().substring(8);
        score.date = st.nextToken().substring(5);
        return score;
    }
}

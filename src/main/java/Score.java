/**
 * Holds the five parsed fields and joins them, date first, into labelled lines separated by
 * newlines for display.
 */
public class Score {
    public String match;
    public String batting;
    public String currentScore;
    public String currentBatting;
    public String date;

    public String toString()
    {
        return "Date:" + date + "\n"
            + "Current Match: " + match + "\n"
            + "Team Batting: " + batting + "\n"
            + "Score: " + currentScore + "\n"
            + "Players Batting: " + currentBatting;
    }
}

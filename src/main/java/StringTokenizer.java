/**
 * Splits a string on one character; each nextToken returns text up to the next delimiter, skipping
 * it, and returns empty strings once past the end.
 */
public class StringTokenizer{

    private String str;
    private char delim;
    private int pos = 0;

    public StringTokenizer(String str, char delim)
    {
        this.str = str;
        this.delim = delim;
    }

    public String nextToken()
    {
        StringBuffer sb = new StringBuffer();
        while(pos < str.length() && str.charAt(pos)!= delim)
            sb.append(str.charAt(pos++));
        pos++;
        return new String(sb);
    }

}

// Stand-in for the score feed http://livechat.rediff.com/sports/score/score.txt, which can't be
// reached from here. Start: java stubs/ScoreServer.java PORT FILE, then run the emulator with
// -Dhttp.proxyHost=localhost -Dhttp.proxyPort=PORT. Each GET answers with FILE as it is now.
import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;

public class ScoreServer
{
    public static void main(String[] args) throws Exception
    {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[0])), 0);
        server.createContext("/sports/score/score.txt", exchange ->
        {
            byte[] body = Files.readAllBytes(Paths.get(args[1]));
            exchange.sendResponseHeaders(200, body.length);
            OutputStream os = exchange.getResponseBody();
            os.write(body);
            os.close();
        });
        server.start();
    }
}

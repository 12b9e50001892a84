package stubs;

import java.io.File;
import java.io.FileInputStream;
import java.io.PrintWriter;
import java.util.Properties;
import java.util.TreeSet;

/**
 * The start command: copies src/main/webapp to target/run-webapp, starts the stand-ins named in
 * stubs/stubs.properties on loopback, writes the program's device list for them and serves the
 * Toolbox at http://localhost:5225/Toolbox/.
 */
public class Run {

    public static void main(String[] args) throws Exception {
        Properties settings = new Properties();
        FileInputStream in = new FileInputStream("stubs/stubs.properties");
        settings.load(in);
        in.close();

        File webRoot = ToolboxServer.copyWebApp(new File("src/main/webapp"), new File("target/run-webapp"));
        PrintWriter devices = new PrintWriter(new File(webRoot, "WEB-INF/devices.txt"), "UTF-8");
        for (Object key : new TreeSet<Object>(settings.keySet())) {
            String name = (String) key;
            if (!name.startsWith("device.") || !name.endsWith(".port"))
                continue;
            String product = name.substring("device.".length(), name.length() - ".port".length());
            int port = Integer.parseInt(settings.getProperty(name).trim());
            String connection = settings.getProperty("device." + product + ".connection", "NetworkEX");
            DeviceStandIn device = new DeviceStandIn(new File("stubs/devices/" + product), port).start();
            devices.println(device.getAddress() + "=" + product + "," + connection + "," + product);
            System.out.println("Device stand-in " + product + " at http://" + device.getAddress() + "/");
        }
        devices.close();

        ToolboxServer server = new ToolboxServer(webRoot);
        int port = server.start(Integer.parseInt(settings.getProperty("toolbox.port", "5225").trim()));
        System.out.println("Toolbox at http://localhost:" + port + "/Toolbox/");
        Thread.currentThread().join();
    }
}

package stubs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Properties;
import java.util.TreeSet;

import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

/**
 * The start command: copies src/main/webapp to target/run-webapp and each device's data folder
 * stubs/devices/<product> to target/run-devices/<product>, starts the stand-ins named in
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
        String snmpSetting = "";
        for (Object key : new TreeSet<Object>(settings.keySet())) {
            String name = (String) key;
            if (!name.startsWith("device.") || !name.endsWith(".port"))
                continue;
            String product = name.substring("device.".length(), name.length() - ".port".length());
            int port = Integer.parseInt(settings.getProperty(name).trim());
            String connection = settings.getProperty("device." + product + ".connection", "NetworkEX");
            File data = ToolboxServer.copyWebApp(new File("stubs/devices/" + product), new File("target/run-devices/" + product));
            DeviceStandIn device = new DeviceStandIn(data, port).start();
            devices.println(device.getAddress() + "=" + product + "," + connection + "," + product);
            System.out.println("Device stand-in " + product + " at http://" + device.getAddress() + "/");
            String snmpPort = settings.getProperty("device." + product + ".snmpPort");
            if (snmpPort != null) {
                SnmpAgentStandIn agent = new SnmpAgentStandIn(data, Integer.parseInt(snmpPort.trim())).start();
                snmpSetting = "SNMPPort=" + agent.getPort() + "\n";
                System.out.println("SNMP agent stand-in " + product + " at 127.0.0.1 UDP " + agent.getPort());
            }
        }
        devices.close();
        int statusClientPort = Integer.parseInt(settings.getProperty("statusclient.port", "5226").trim());
        FileWriter preferences = new FileWriter(new File(webRoot, "WEB-INF/preferences.txt"), true);
        preferences.write("\nStatusClientPort=" + statusClientPort + "\n");
        preferences.write(snmpSetting);
        // the e-mail alerts' SMTP server: GreenMail on loopback; each mail it takes is printed
        final GreenMail mail = new GreenMail(new ServerSetup(Integer.parseInt(settings.getProperty("mail.smtp.port", "3025").trim()),
                "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        mail.start();
        preferences.write("SMTPHost=127.0.0.1\nSMTPPort=" + mail.getSmtp().getPort() + "\n");
        preferences.close();
        System.out.println("Mail server (GreenMail SMTP) at 127.0.0.1:" + mail.getSmtp().getPort());
        Thread mailPrinter = new Thread("mail printer") {
            public void run() {
                for (int printed = 0; true; printed = printMails(mail, printed)) {
                    try {
                        Thread.sleep(1000);
                    }
                    catch (InterruptedException e) {
                        return;
                    }
                }
            }
        };
        mailPrinter.setDaemon(true);
        mailPrinter.start();

        ToolboxServer server = new ToolboxServer(webRoot);
        int port = server.start(Integer.parseInt(settings.getProperty("toolbox.port", "5225").trim()));
        System.out.println("Toolbox at http://localhost:" + port + "/Toolbox/");
        StatusClientStandIn statusClient = new StatusClientStandIn(settings.getProperty("statusclient.locale", "en_US"))
                .connect(statusClientPort);
        statusClient.reportPrinters(new File(webRoot, "WEB-INF/devices.txt"));
        statusClient.console(System.in);
        Thread.currentThread().join();
    }

    /** Prints the mails GreenMail took after the first ones already printed; returns the count. */
    private static int printMails(GreenMail mail, int printed) {
        MimeMessage[] messages = mail.getReceivedMessages();
        for (int i = printed; i < messages.length; i++) {
            try {
                System.out.println("Mail to " + InternetAddress.toString(messages[i].getAllRecipients()) + ": "
                        + messages[i].getSubject() + "\n" + messages[i].getContent());
            }
            catch (Exception e) {
                System.out.println("Mail " + i + ": " + e);
            }
        }
        return messages.length;
    }
}

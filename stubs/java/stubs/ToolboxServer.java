package stubs;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.Arrays;

import org.apache.tomcat.InstanceManager;
import org.apache.tomcat.SimpleInstanceManager;
import org.eclipse.jetty.apache.jsp.JettyJasperInitializer;
import org.eclipse.jetty.plus.annotation.ContainerInitializer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.annotations.ServletContainerInitializersStarter;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * Runs the web application in an embedded Jetty 9.4 with JSP support, at context path /Toolbox,
 * from a copy of src/main/webapp (the program writes its settings, log and fax data under its
 * web root). Used by the tests and by {@link Run}.
 */
public class ToolboxServer {

    private Server m_server;
    private File m_webRoot;

    /** Copies the web root to a fresh folder so that a run never writes into the sources. */
    public static File copyWebApp(File source, File target) throws IOException {
        final Path from = source.toPath();
        final Path to = target.toPath();
        Files.walkFileTree(from, new SimpleFileVisitor<Path>() {
            public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) throws IOException {
                Files.createDirectories(to.resolve(from.relativize(dir).toString()));
                return FileVisitResult.CONTINUE;
            }

            public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
                Files.copy(file, to.resolve(from.relativize(file).toString()), StandardCopyOption.REPLACE_EXISTING);
                return FileVisitResult.CONTINUE;
            }
        });
        return target;
    }

    public ToolboxServer(File webRoot) {
        m_webRoot = webRoot;
    }

    /** Starts Jetty on the port (0 for any free port) and returns the port it listens on. */
    public int start(int port) throws Exception {
        m_server = new Server();
        ServerConnector connector = new ServerConnector(m_server);
        connector.setHost("127.0.0.1");
        connector.setPort(port);
        m_server.addConnector(connector);

        WebAppContext context = new WebAppContext();
        context.setContextPath("/Toolbox");
        context.setResourceBase(m_webRoot.getAbsolutePath());
        context.setParentLoaderPriority(true);
        File scratch = new File(m_webRoot.getParentFile(), m_webRoot.getName() + "-jsp");
        scratch.mkdirs();
        context.setAttribute("javax.servlet.context.tempdir", scratch);
        context.setAttribute("org.eclipse.jetty.containerInitializers",
                Arrays.asList(new ContainerInitializer(new JettyJasperInitializer(), null)));
        context.setAttribute(InstanceManager.class.getName(), new SimpleInstanceManager());
        context.addBean(new ServletContainerInitializersStarter(context), true);
        context.setThrowUnavailableOnStartupException(true);
        m_server.setHandler(context);
        m_server.start();
        return connector.getLocalPort();
    }

    public void stop() throws Exception {
        if (m_server != null)
            m_server.stop();
    }
}

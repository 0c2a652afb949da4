package dataserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.sun.net.httpserver.HttpServer;

/**
 * Stands in for the organism-data web server that the download job (OrgDataDownloadOp) reads
 * from. On a loopback port it serves dataSizes.txt ("fileName size" lines) and, for each folder
 * <org> of the organisms folder, <org>.zip holding that folder; any path that ends with the file
 * name will do. Start: OrgDataServer port [organisms folder, by default ./organisms].
 */
public class OrgDataServer {

	public static void main(String[] args) throws IOException {
		HttpServer server = start(Integer.parseInt(args[0]), new File(args.length > 1 ? args[1] : "organisms"));
		System.out.println("Serving organism data at http://127.0.0.1:" + server.getAddress().getPort() + "/");
	}

	/**
	 * Starts serving the organisms folder on the loopback port (0 takes a free one).
	 */
	public static HttpServer start(int inPort, File inOrgsDir) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), inPort), 0);
		server.createContext("/", ex -> {
			String path = ex.getRequestURI().getPath();
			String name = path.substring(path.lastIndexOf('/') + 1);
			Map<String, byte[]> zips = zips(inOrgsDir);
			StringBuilder sizes = new StringBuilder();
			zips.forEach((file, zip) -> sizes.append(file).append(' ').append(zip.length).append('\n'));
			byte[] body = name.equals("dataSizes.txt") ? sizes.toString().getBytes() : zips.get(name);
			ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			try (OutputStream out = ex.getResponseBody()) {
				if (body != null) {
					out.write(body);
				}
			}
		});
		server.start();
		return server;
	}

	/**
	 * @return each organism folder zipped, by zip file name.
	 */
	static Map<String, byte[]> zips(File inOrgsDir) throws IOException {
		Map<String, byte[]> res = new TreeMap<String, byte[]>();
		File[] dirs = inOrgsDir.listFiles(File::isDirectory);
		for (int i = 0; dirs != null && i < dirs.length; i++) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			try (ZipOutputStream zip = new ZipOutputStream(bytes); Stream<Path> walk = Files.walk(dirs[i].toPath())) {
				List<Path> files = walk.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
				for (Path file : files) {
					String entry = inOrgsDir.toPath().relativize(file).toString().replace(File.separatorChar, '/');
					zip.putNextEntry(new ZipEntry(entry));
					Files.copy(file, zip);
					zip.closeEntry();
				}
			}
			res.put(dirs[i].getName() + ".zip", bytes.toByteArray());
		}
		return res;
	}
}

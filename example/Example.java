import com.mirara.SubversionAccess.CheckDocument;
import com.mirara.SubversionAccess.DownloadDocument;

/**
 * Checks that PATH under the repository URL is a file, then downloads it to LOCALFILE.
 * Run: java -cp "target/classes:target/dependency/*" example/Example.java URL USER PASSWORD PATH LOCALFILE
 */
public class Example {

	public static void main(String[] args) {
		String url = args[0], user = args[1], password = args[2], path = args[3], localFile = args[4];
		// Each call returns "" on success, otherwise its error message.
		System.out.println("check: [" + new CheckDocument().check(url + "/" + path, user, password) + "]");
		System.out.println("download: [" + new DownloadDocument().download(url, user, password, localFile, path) + "]");
	}
}

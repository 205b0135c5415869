package JP.co.obnevio.caddies.jomt.jutil;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipFile;

/**
 * zip ファイルの読み込み。
 */
public class ZipUtilities {

	private ZipUtilities() {
	}

	/**
	 * zip ファイルを開きます（エントリ名は UTF-8）。閉じるのは呼び出し側です。
	 */
	public static ZipFile openZipFile(File file) throws IOException {
		return new ZipFile(file, StandardCharsets.UTF_8);
	}
}

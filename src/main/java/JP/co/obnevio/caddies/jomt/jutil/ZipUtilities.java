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

	/**
	 * path が zip ファイルの中を指していれば (途中のフォルダに当たる部分が既存のファイルなら)
	 * その zip ファイル。path がそのままのファイルや zip の外を指すなら null。
	 * 例: "/t/templates.zip/biz/a.properties" で "/t/templates.zip" がファイルならそれ。
	 */
	public static File getArchiveFile(String path) {
		File file = new File(path);
		if (file.exists()) {
			return null;
		}
		for (File parent = file.getParentFile(); parent != null; parent = parent.getParentFile()) {
			if (parent.isFile()) {
				return parent;
			}
		}
		return null;
	}

	/**
	 * zip ファイルの中を指す path の、zip の中でのエントリ名 ("/" 区切り)。zip の中でなければ null。
	 */
	public static String getEntryName(String path) {
		File archive = getArchiveFile(path);
		if (archive == null) {
			return null;
		}
		String rest = new File(path).getPath().substring(archive.getPath().length());
		return rest.replace(File.separatorChar, '/').replaceFirst("^/+", "");
	}
}

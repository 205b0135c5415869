package JP.co.obnevio.caddies.golf.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;

/**
 * ストリームヘッダを読むオブジェクト入力ストリーム. サブクラスは readStreamHeader を拡張して
 * 独自のヘッダ (マジック番号やバージョン) を読んで検査する.
 */
public class HeaderedInputStream extends ObjectInputStream {

	public HeaderedInputStream(InputStream in) throws IOException {
		super(in);
	}
}

/*
 * Downloads and parses the list of released versions from the URL stored in preferences under
 * URL_KEY. fetchVersions reads that setting and opens a connection with the given timeouts. It
 * reads the body as UTF-8 line by line and turns each data line into a VersionInfo. The quiet flag
 * decides what happens on a bad URL or a read failure: the error is either logged with an empty
 * list returned, or thrown to the caller.
 */
package JP.co.obnevio.caddies.jomt.jutil;

import JP.co.obnevio.caddies.jomt.jmodel.VersionInfo;
import JP.co.obnevio.caddies.jomt.jsystem.AppContext;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 公開されている版の一覧を取得する。一覧の URL は設定 jude.version_list_url。
 * 一覧は一行に一つの版で「版 TAB 公開日 TAB 使えるか (true/false)」。# で始まる行と空行は読み飛ばす。
 */
public final class VersionChecker {

    /** 版の一覧の URL を持つ設定のキー。 */
    public static final String URL_KEY = "jude.version_list_url";

    private static final Logger logger = LoggerFactory.getLogger(VersionChecker.class);

    private VersionChecker() {
    }

    /**
     * 版の一覧を取得する。URL が設定されていなければ空の一覧。
     *
     * @param timeout 接続と読み込みのタイムアウト (ミリ秒)
     * @param quiet true なら取得に失敗したときログに残して空の一覧を返す。false なら例外を投げる
     * @return {@link VersionInfo} の一覧 (一覧の順)
     */
    public static List fetchVersions(int timeout, boolean quiet) {
        List versions = new ArrayList();
        // If no preferences are loaded the URL counts as missing. A blank URL is treated the same
        // way, and both give an empty list without touching the network.
        String url = AppContext.preferences != null ? AppContext.preferences.getString(URL_KEY) : null;
        if (url == null || url.trim().length() == 0) {
            return versions;
        }
        try {
            URLConnection connection;
            try {
                // URI.create throws IllegalArgumentException for malformed text, and toURL throws
                // it for a relative URI. That exception is therefore handled here, apart from I/O
                // failures.
                connection = URI.create(url.trim()).toURL().openConnection();
            } catch (IllegalArgumentException e) {
                if (!quiet) {
                    throw e;
                }
                logger.warn("cannot read the version list at {}", url, e);
                return versions;
            }
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            BufferedReader reader = new BufferedReader(
                new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    if (line.trim().length() == 0 || line.startsWith("#")) {
                        continue;
                    }
                    // Missing fields get defaults: a line holding only "x" gives an empty date and
                    // false. The third field counts as true only when it reads "true", in any
                    // letter case.
                    String[] fields = line.split("\t");
                    versions.add(new VersionInfo(fields[0].trim(),
                        fields.length > 1 ? fields[1].trim() : "",
                        fields.length > 2 && Boolean.parseBoolean(fields[2].trim())));
                }
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            if (!quiet) {
                throw new UncheckedIOException(e);
            }
            logger.warn("cannot read the version list at {}", url, e);
            // Lines parsed before the failure are discarded, so a quiet failure returns an empty
            // list and never a partial one.
            versions.clear();
        }
        return versions;
    }
}

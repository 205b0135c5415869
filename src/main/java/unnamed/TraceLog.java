/*
 * Writes debug begin and end lines for named tasks, keeping each start time in a map so that end
 * can report the elapsed milliseconds.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;

/**
 * 処理の始まりと終わりを、かかった時間とともにロガーにデバッグ出力する。
 */
public class TraceLog {

    private final Logger logger;

    private final Map starts = new HashMap();

    /**
     * @param logger 出力先
     */
    public TraceLog(Logger logger) {
        this.logger = logger;
    }

    /**
     * @param name 始める処理の名前
     */
    public synchronized void begin(String name) {
        starts.put(name, Long.valueOf(System.currentTimeMillis()));
        logger.debug("begin {}", name);
    }

    /**
     * @param name 終えた処理の名前 ({@link #begin(String)} と同じ)
     */
    public synchronized void end(String name) {
        // remove drops the entry, so a second end for the same name, or an end without a begin,
        // logs no duration; a repeated begin overwrites the earlier start time.
        Long start = (Long) starts.remove(name);
        if (start != null) {
            logger.debug("end {} ({} ms)", name, Long.valueOf(System.currentTimeMillis() - start.longValue()));
        } else {
            logger.debug("end {}", name);
        }
    }
}

package JP.co.obnevio.caddies.er;

import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;

/**
 * ER 図。表記法 ("IE" または "IDEF1X") を持つ。
 */
public interface UERDiagram extends UDiagram {

    String getNotation();
}

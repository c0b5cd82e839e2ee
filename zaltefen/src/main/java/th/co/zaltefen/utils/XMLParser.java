/*
 * Reads a tag's text from a DOM element.
 */
package th.co.zaltefen.utils;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class XMLParser {

  /**
   * Text of the first child element named tag, or "" when there is none.
   */
  public static String getValue(Element element, String tag) {
    // The search covers descendants at any depth, not only direct children, and the first match in
    // document order is the one read.
    NodeList nodes = element.getElementsByTagName(tag);
    if (nodes.getLength() == 0) {
      return "";
    }
    return nodes.item(0).getTextContent();
  }
}

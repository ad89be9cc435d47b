/*
 * Parses an XML string with dom4j into nested maps. The root element's name maps to its converted
 * content. A leaf element becomes its trimmed text, and an element with children becomes a map
 * from each child's name to that child's converted value.
 */
package com.meltadex.admin.common.utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * XML 工具类
 */
public class XmlUtils {

    /**
     * 解析 XML 报文为 Map：叶子节点为文本，其余为子 Map（同名节点后者覆盖前者）
     * @param xml 报文
     * @return 根节点名 -> 内容
     * @throws DocumentException 报文不是合法 XML
     */
    public static Map<String, Object> parseXmlMessage(String xml) throws DocumentException {
        Document document = DocumentHelper.parseText(xml);
        Element root = document.getRootElement();
        Map<String, Object> map = new HashMap<>();
        // Example: <a><b> 1 </b><c><d>x</d></c></a> yields {a={b=1, c={d=x}}}.
        map.put(root.getName(), elementToValue(root));
        return map;
    }

    @SuppressWarnings("unchecked")
    private static Object elementToValue(Element element) {
        // Attributes, and any text that sits beside child elements, are never read.
        List<Element> children = element.elements();
        if (children.isEmpty()) {
            return element.getTextTrim();
        }
        Map<String, Object> map = new HashMap<>();
        for (Element child : children) {
            map.put(child.getName(), elementToValue(child));
        }
        return map;
    }
}

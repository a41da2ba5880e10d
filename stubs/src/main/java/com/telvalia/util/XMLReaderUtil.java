package com.telvalia.util;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 平台替身：读取 Hibernate 映射文件（类路径），属性的 &lt;comment&gt; 作为标题
 */
public class XMLReaderUtil {

	// 列名 -> 标题，按文件顺序
	public LinkedHashMap<Object, Object> getCommont(String file) {
		LinkedHashMap<Object, Object> result = new LinkedHashMap<>();
		for (Element property : children(classes(file).get(0), "property")) {
			String comment = comment(property);
			if (comment != null) {
				result.put(first(property, "column").getAttribute("name"), comment);
			}
		}
		return result;
	}

	// 导入表头的每个标题 -> 属性名；连续的同一 set 子类属性合为一项 {set名: Object[] 子属性名}
	public Object[] getColumn(String file, String[] titles) {
		List<Element> classes = classes(file);
		Map<String, String> own = titles(classes.get(0));
		Map<String, Map<String, String>> sets = new LinkedHashMap<>();
		for (Element set : children(classes.get(0), "set")) {
			Element many = first(set, "one-to-many");
			String child = many.hasAttribute("entity-name") ? many.getAttribute("entity-name") : many.getAttribute("class");
			for (Element c : classes) {
				if (child.equals(c.getAttribute("entity-name")) || child.equals(c.getAttribute("name"))) {
					sets.put(set.getAttribute("name"), titles(c));
				}
			}
		}
		List<Object> result = new ArrayList<>();
		for (int i = 0; i < titles.length; i++) {
			String setName = setOf(sets, own, titles[i]);
			if (setName == null) {
				result.add(own.getOrDefault(titles[i], titles[i]));
				continue;
			}
			List<Object> group = new ArrayList<>();
			for (; i < titles.length && setName.equals(setOf(sets, own, titles[i])); i++) {
				group.add(sets.get(setName).get(titles[i]));
			}
			i--;
			result.add(new JSONObject().put(setName, group.toArray()));
		}
		return result.toArray();
	}

	// 标题所属的 set，父类自己的属性优先
	private static String setOf(Map<String, Map<String, String>> sets, Map<String, String> own, String title) {
		if (!own.containsKey(title)) {
			for (Map.Entry<String, Map<String, String>> set : sets.entrySet()) {
				if (set.getValue().containsKey(title)) {
					return set.getKey();
				}
			}
		}
		return null;
	}

	private Map<String, String> titles(Element clazz) {
		Map<String, String> result = new LinkedHashMap<>();
		for (Element property : children(clazz, "property")) {
			String comment = comment(property);
			if (comment != null) {
				result.put(comment, property.getAttribute("name"));
			}
		}
		return result;
	}

	private static String comment(Element property) {
		Element column = first(property, "column");
		Element comment = column == null ? null : first(column, "comment");
		return comment == null ? null : comment.getTextContent().trim();
	}

	private List<Element> classes(String file) {
		try (InputStream in = ResourceHelper.getStream(file)) {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			Document doc = factory.newDocumentBuilder().parse(in);
			return children(doc.getDocumentElement(), "class");
		} catch (Exception e) {
			throw new IllegalArgumentException("读取映射文件出错：" + file, e);
		}
	}

	private static Element first(Element parent, String tag) {
		List<Element> list = children(parent, tag);
		return list.isEmpty() ? null : list.get(0);
	}

	private static List<Element> children(Element parent, String tag) {
		List<Element> result = new ArrayList<>();
		NodeList nodes = parent.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			if (node instanceof Element && tag.equals(node.getNodeName())) {
				result.add((Element) node);
			}
		}
		return result;
	}
}

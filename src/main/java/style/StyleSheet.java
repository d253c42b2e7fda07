package style;

import css.RenderContext;
import html2.HtmlNode;
import html2.HtmlPage;

import java.util.Vector;

/**
 * CSS rules keyed by their selectors. A selector is a chain of simple selectors (tag, #id,
 * .class, [attribute], :link) joined by descendant or child combinators. Matching rules apply
 * in order of specificity, and of their position among equals.
 */
public class StyleSheet {

	/** The presentation every page starts from. */
	private static final String DEFAULTS =
		"html,body,div,p,h1,h2,h3,h4,h5,h6,ul,ol,dl,dt,dd,form,blockquote,pre,address,center,hr,"
		+ "fieldset,caption,dir,menu,noscript{display:block}"
		+ "head,script,style,title,meta,link,base,area,map{display:none}"
		+ "li{display:list-item}table{display:table}tr{display:table-row}"
		+ "thead,tbody,tfoot{display:table-row-group}td,th{display:table-cell;padding:1px}"
		+ "body{margin:4px}p,ul,ol,dl,blockquote,pre,h1,h2,h3,h4,h5,h6{margin-top:0.5em;margin-bottom:0.5em}"
		+ "h1{font-size:32px;font-weight:bold}h2{font-size:24px;font-weight:bold}"
		+ "h3{font-size:19px;font-weight:bold}h4,h5,h6{font-weight:bold}h5,h6{font-size:13px}"
		+ "b,strong,th{font-weight:bold}i,em,cite,var,address{font-style:italic}"
		+ "small{font-size:13px}big{font-size:19px}center,th,caption{text-align:center}"
		+ "ul,ol,dd,blockquote,dir,menu{margin-left:24px}pre{white-space:pre}"
		+ "hr{border-top:1px solid gray;margin-top:4px;margin-bottom:4px}"
		+ "a:link{color:#0000ee}";

	/** Per rule: source, selector steps (String[][]), combinators (char[]), specificity, declarations. */
	private final Vector sources = new Vector(), selectors = new Vector(), combinators = new Vector(),
			specificities = new Vector(), declarations = new Vector();

	public StyleSheet(boolean defaults) {
		if (defaults)
			parse(null, "", DEFAULTS);
	}

	/**
	 * Adds the rules of a style sheet loaded from url, in place of the rules an earlier load of
	 * the same url gave. Rules inside an @media block count only for media the page shows.
	 */
	public void put(HtmlPage page, String url, String css) {
		for (int i = sources.size() - 1; i >= 0; i--)
			if (url != null && url.equals(sources.elementAt(i))) {
				sources.removeElementAt(i);
				selectors.removeElementAt(i);
				combinators.removeElementAt(i);
				specificities.removeElementAt(i);
				declarations.removeElementAt(i);
			}
		parse(page, url, css);
	}

	private void parse(HtmlPage page, String url, String css) {
		// comments go first
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < css.length(); i++) {
			if (css.startsWith("/*", i)) {
				int end = css.indexOf("*/", i + 2);
				i = end == -1 ? css.length() : end + 1;
			} else
				text.append(css.charAt(i));
		}
		parseRules(page, url, text.toString());
	}

	private void parseRules(HtmlPage page, String url, String css) {
		int pos = 0;
		while (pos < css.length()) {
			int open = css.indexOf('{', pos);
			int semi = css.indexOf(';', pos);
			String head = (open == -1 ? css.substring(pos) : css.substring(pos, open)).trim();
			if (head.startsWith("@") && (open == -1 || semi != -1 && semi < open)) {
				// @import, @charset and the like end at a semicolon
				pos = semi == -1 ? css.length() : semi + 1;
				continue;
			}
			if (open == -1)
				break;
			int close = matchingBrace(css, open);
			String body = css.substring(open + 1, close);
			pos = close + 1;
			if (head.startsWith("@media")) {
				if (page == null || page.matchesMedia(head.substring(6)))
					parseRules(page, url, body);
			} else if (!head.startsWith("@")) {
				RenderContext decl = new RenderContext();
				parseDeclarations(body, decl);
				int start = 0;
				for (int comma; start <= head.length(); start = comma + 1) {
					comma = head.indexOf(',', start);
					if (comma == -1)
						comma = head.length();
					addRule(url, head.substring(start, comma).trim(), decl);
				}
			}
		}
	}

	private static int matchingBrace(String css, int open) {
		int depth = 0;
		for (int i = open; i < css.length(); i++)
			if (css.charAt(i) == '{')
				depth++;
			else if (css.charAt(i) == '}' && --depth == 0)
				return i;
		return css.length();
	}

	/**
	 * Sets each "name: value" of a declaration block on style; !important is ignored, and so are
	 * declarations that do not parse.
	 */
	public static void parseDeclarations(String block, RenderContext style) {
		int start = 0;
		while (start < block.length()) {
			int end = block.indexOf(';', start);
			if (end == -1)
				end = block.length();
			String declaration = block.substring(start, end);
			int colon = declaration.indexOf(':');
			if (colon != -1) {
				String value = declaration.substring(colon + 1);
				int important = value.indexOf('!');
				style.setProperty(declaration.substring(0, colon), important == -1 ? value : value.substring(0,
						important));
			}
			start = end + 1;
		}
	}

	private void addRule(String url, String selector, RenderContext decl) {
		if (selector.length() == 0)
			return;
		Vector steps = new Vector();
		StringBuffer joins = new StringBuffer();
		int specificity = 0;
		char join = ' ';
		int i = 0;
		while (i < selector.length()) {
			char c = selector.charAt(i);
			if (c <= ' ') {
				i++;
				continue;
			}
			if (c == '>' || c == '+' || c == '~') {
				// only the child combinator is known; the sibling ones never match
				if (c != '>')
					return;
				join = '>';
				i++;
				continue;
			}
			int end = i;
			while (end < selector.length() && selector.charAt(end) > ' ' && selector.charAt(end) != '>')
				end++;
			String[] parts = splitSimple(selector.substring(i, end));
			for (int p = 0; p < parts.length; p++) {
				char kind = parts[p].charAt(0);
				specificity += kind == '#' ? 10000 : kind == '.' || kind == '[' || kind == ':' ? 100
						: kind == '*' ? 0 : 1;
			}
			steps.addElement(parts);
			joins.append(join);
			join = ' ';
			i = end;
		}
		if (steps.isEmpty())
			return;
		String[][] chain = new String[steps.size()][];
		steps.copyInto(chain);
		sources.addElement(url);
		selectors.addElement(chain);
		combinators.addElement(joins.toString());
		specificities.addElement(new Integer(specificity));
		declarations.addElement(decl);
	}

	/**
	 * "a.x#y:link" gives "a", ".x", "#y", ":link"; type selectors are lower-cased.
	 */
	private static String[] splitSimple(String simple) {
		Vector parts = new Vector();
		int start = 0;
		boolean bracket = simple.charAt(0) == '[';
		for (int i = 1; i <= simple.length(); i++)
			if (i == simple.length() || !bracket && ".#[:".indexOf(simple.charAt(i)) != -1) {
				String part = simple.substring(start, i);
				parts.addElement(start == 0 && ".#[:".indexOf(part.charAt(0)) == -1 ? part.toLowerCase() : part);
				start = i;
				bracket = i < simple.length() && simple.charAt(i) == '[';
			} else if (simple.charAt(i) == ']')
				bracket = false;
		String[] result = new String[parts.size()];
		parts.copyInto(result);
		return result;
	}

	/**
	 * Applies the rules matching node to style. ancestors holds the node's ancestors from the
	 * outermost down to its parent.
	 */
	public void apply(HtmlNode node, Vector ancestors, RenderContext style) {
		Vector matching = new Vector();
		for (int i = 0; i < selectors.size(); i++) {
			String[][] chain = (String[][]) selectors.elementAt(i);
			if (matches(node, chain[chain.length - 1]) && matchesAncestors(chain, (String) combinators.elementAt(i),
					chain.length - 2, ancestors, ancestors.size() - 1)) {
				// insertion sort by specificity keeps sheet order among equals
				int s = ((Integer) specificities.elementAt(i)).intValue();
				int at = matching.size();
				while (at > 0 && ((Integer) specificities.elementAt(((Integer) matching.elementAt(at - 1))
						.intValue())).intValue() > s)
					at--;
				matching.insertElementAt(new Integer(i), at);
			}
		}
		for (int i = 0; i < matching.size(); i++)
			style.apply((RenderContext) declarations.elementAt(((Integer) matching.elementAt(i)).intValue()));
	}

	private boolean matchesAncestors(String[][] chain, String joins, int step, Vector ancestors, int level) {
		if (step < 0)
			return true;
		boolean child = joins.charAt(step + 1) == '>';
		for (; level >= 0; level--) {
			if (matches((HtmlNode) ancestors.elementAt(level), chain[step])
					&& matchesAncestors(chain, joins, step - 1, ancestors, level - 1))
				return true;
			if (child)
				return false;
		}
		return false;
	}

	private static boolean matches(HtmlNode node, String[] parts) {
		for (int i = 0; i < parts.length; i++) {
			String part = parts[i];
			char kind = part.charAt(0);
			String name = part.substring(1);
			if (kind == '*')
				continue;
			if (kind == '#') {
				if (!name.equals(node.getAttribute("id")))
					return false;
			} else if (kind == '.') {
				String classes = " " + node.getAttribute("class") + " ";
				if (node.getAttribute("class") == null || classes.replace('\t', ' ').indexOf(" " + name + " ") == -1)
					return false;
			} else if (kind == ':') {
				// a link is an anchor with a target; other states never match
				if (!(name.equals("link") && node.hasAttribute("href")))
					return false;
			} else if (kind == '[') {
				int eq = name.indexOf('=');
				String attribute = (eq == -1 ? name.substring(0, name.length() - 1) : name.substring(0, eq)).trim();
				String value = node.getAttribute(attribute.toLowerCase());
				if (value == null)
					return false;
				if (eq != -1) {
					String expected = name.substring(eq + 1, name.length() - 1).trim();
					if (expected.length() > 1 && (expected.charAt(0) == '"' || expected.charAt(0) == '\''))
						expected = expected.substring(1, expected.length() - 1);
					if (!value.equals(expected))
						return false;
				}
			} else if (!part.equals(node.getTagName()))
				return false;
		}
		return true;
	}
}

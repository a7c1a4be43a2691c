package com.mathworks.helpsearch.index;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Validates a {@link HtmlToDomAdapter} by handing it some test HTML that
 * should be converted into certain DOM structures.
 */
public class HtmlToDomAdapterValidator
{
	private final HtmlToDomAdapter fAdapter;
	
	public HtmlToDomAdapterValidator(HtmlToDomAdapter adapter)
	{
		fAdapter = adapter;
	}
	
	/**
	 * Executes all known validation functions.  The first {@link
	 * ValidationResponse} in the returned list will <i>always</i> be
	 * a basic test for whether the HtmlToDomAdapter will even work at all.
	 */
	public List<ValidationResponse> validateAll()
	{
		List<ValidationResponse> responses = new LinkedList<ValidationResponse>();
		
		//This one must be first
		responses.add(validateBasicHtml());
		
		// Each check parses its own snippet and returns its own response, so one failure does not
		// stop the rest.
		responses.add(validateHtml5Tags());
		responses.add(validateHtmlAttributes());
		responses.add(validateMicrodataAttributes());
		
		return responses;
	}
	
	/*
	 * Ensures that the HtmlToDomAdapter can parse a very simple HTML snippet
	 * correctly.  If this doesn't work, then nothing will!
	 */
	public ValidationResponse validateBasicHtml()
	{
		final String html = "<html><body>Hello</body></html>";
		// Expected trees are minimal; extra attributes, extra children and nodes between expected
		// children still pass.
		final TagStructure tagStructure = new TagStructure("html");
		tagStructure.addChild("body", "Hello");
		
		return validate(html, tagStructure);
	}
	
	/*
	 * Ensures that the HtmlToDomAdapter understands and is properly able to
	 * parse various HTML5 tags
	 */
	public ValidationResponse validateHtml5Tags()
	{
		final String html = "<html><body><header>Header</header><nav>Navigation</nav><section>Section</section><footer>Footer</footer></body></html>";
		final TagStructure tagStructure = new TagStructure("html");
		final TagStructure body = tagStructure.addChild("body");
		
		body.addChild("header", "Header");
		body.addChild("nav", "Navigation");
		body.addChild("section", "Section");
		body.addChild("footer", "Footer");
		
		return validate(html, tagStructure);
	}
	
	/*
	 * Ensures that the HtmlToDomAdapter can properly handle properties that
	 * look like HTML attributes, such as "id" and "class"
	 */
	public ValidationResponse validateHtmlAttributes()
	{
		final String html = "<html><body><div id=\"testId\" class=\"testClass\">content</div></body></html>";
		final TagStructure tagStructure = new TagStructure("html");
		final TagStructure div = tagStructure.addChild("body").addChild("div", "content");
		div.addAttribute("id", "testId");
		div.addAttribute("class", "testClass");
		
		return validate(html, tagStructure);
	}
	
	/*
	 * Ensures that the HtmlToDomAdapter can properly handle HTML attributes that
	 * belong to the microdata specification
	 */
	public ValidationResponse validateMicrodataAttributes()
	{
		final String html = "<html itemscope itemtype=\"TestType\"><body><div itemprop=\"testProp\">content</div></body></html>";
		final TagStructure tagStructure = new TagStructure("html");
		// Parsers differ on the value of a valueless boolean attribute, so both "" and "itemscope"
		// are accepted.
		tagStructure.addAttribute("itemscope", Pattern.compile("^(itemscope)?$"));
		tagStructure.addAttribute("itemtype", "TestType");
		final TagStructure div = tagStructure.addChild("body").addChild("div", "content");
		div.addAttribute("itemprop", "testProp");
		
		return validate(html, tagStructure);
	}
	
	private ValidationResponse validate(final String html, final TagStructure expectedStructure)
	{
		final ValidationResponse response = new ValidationResponse();
		
		Document doc = parseHtml(html);
		Element docElt = doc.getDocumentElement();
		// null means the whole tree matched; otherwise this is the first mismatch, so a response
		// carries at most one message.
		final String validationString = validate(docElt, expectedStructure);
		if( validationString != null )
		{
			response.addMessage(validationString);
		}
		
		return response;
	}

	/**
	 * Performs the actual validation logic by traversing the DOM structure
	 * created from the test HTML and comparing it to a cleaner, simpler
	 * representation of the test HTML.
	 */
	private String validate(final Node elt, final TagStructure expectedStructure)
	{
		//------ Validate the node name ------//
		final String expectedName = expectedStructure.getTagName();
		// Checks run name, content, attributes, then children, and return at the first failure.
		// Names compare case-insensitively because HTML parsers may report them upper-case, e.g.
		// "BODY".
		if( !elt.getNodeName().equalsIgnoreCase(expectedName) )
		{
			return "Expected tag " + getLocationString(expectedStructure)
				+ " had wrong tag name.  Found ["
				+ elt.getNodeName() + "]";
		}
		
		//------ Validate the node content (ie text) ------//
		final String expectedContent = expectedStructure.getTagContent();
		final String actualContent = getNodeText(elt);
		// Content is checked only when expected. actualContent joins direct text children only,
		// not deeper text, and must match exactly, whitespace included; for <body>Hello</body> it
		// is "Hello".
		if( expectedContent != null && !actualContent.equals(expectedContent) )
		{
			return "Tag at position " + getLocationString(expectedStructure)
				+ " had incorrect content.  Expected ["
				+ expectedContent + "], found ["
				+ actualContent + "]";
		}
		
		//------ Validate the attributes ------//
		final String attrValidation = validateAttributes(elt, expectedStructure);
		if (attrValidation != null)
			return attrValidation;
		
		//------ Validate the children ------//
		final String childValidation = validateChildren(elt, expectedStructure);
		if (childValidation != null)
			return childValidation;
		
		return null;
	}

	private static String validateAttributes(Node elt,
		final TagStructure expectedStructure)
	{
		//------ Validate that there are at least as many actual attrs as expected ------//
		final Map<String, Pattern> expectedAttributes =
			expectedStructure.getAttributePatterns();
		final NamedNodeMap actualAttributes = elt.getAttributes();
		// A lower bound only; extra actual attributes are allowed.
		if (expectedAttributes.size() > actualAttributes.getLength())
		{
			return "Tag at position " + getLocationString(expectedStructure)
				+ " had too few attributes.  Expected "
				+ expectedAttributes.size() + " , found "
				+ actualAttributes.getLength();
		}
		
		//------ Validate that each expected attribute exists and is correct ------//
		for (Map.Entry<String, Pattern> expAttribute : expectedAttributes.entrySet())
		{
			final String expName = expAttribute.getKey();
			final Node actualAttr = actualAttributes.getNamedItem(expName);
			
			//Attribute does not exist
			if( actualAttr == null )
			{
				return "Tag at position " + getLocationString(expectedStructure)
					+ " had no attribute named " + expName;
			}
			
			//Attribute value is incorrect
			final Pattern expPattern = expAttribute.getValue();
			final String actualAttrValue = actualAttr.getNodeValue();
			if( !expPattern.matcher(actualAttrValue).matches() )
			{
				return "Tag at position " + getLocationString(expectedStructure)
					+ " had the wrong value for the attribute [" + expName + "].  "
					+ actualAttrValue + " does not match pattern " + expPattern;
			}
		}

		return null;
	}

	private String validateChildren(Node elt,
		final TagStructure expectedStructure)
	{
		//------ Validate that there are at least as many actual children as expected ------//
		final List<TagStructure> expectedChildren = expectedStructure.getChildren();
		final NodeList eltChildren = elt.getChildNodes();
		// Only a rough lower bound, since the actual count includes text and other non-element
		// nodes.
		if( expectedChildren.size() > eltChildren.getLength() )
		{
			return "Tag at position " + getLocationString(expectedStructure)
				+ " had too few children.  Expected "
				+ expectedChildren.size() + ", found "
				+ eltChildren.getLength();
		}
		
		//------ Validate that all expected children exist ------//
		//Validate that child i > child i-1
		//Validate that each child exists and is correct
		int lastFound = -1;
		for (int i = 0; i < expectedChildren.size(); i++)
		{
			final TagStructure expChild = expectedChildren.get(i);
			// Each search resumes after the previous match, so expected children must appear in
			// that order, while unexpected nodes between them are skipped. E.g. expecting header
			// then nav in [text, header, text, nav] finds positions 1 and 3.
			lastFound = findChildPosition(eltChildren, expChild.getTagName(), lastFound);
			if (lastFound < 0)
			{
				return "Could not find expected child " + i
					+ " of node " + getLocationString(expectedStructure)
					+ ", named " + expChild.getTagName();
			}
			
			final Node actChild = eltChildren.item(lastFound);
			// Recursion is depth-first; a mismatch deep in the tree ends the whole check.
			final String childValidation = validate(actChild, expChild);
			if( childValidation != null )
				return childValidation;
		}
		
		return null;
	}
	
	private static String getNodeText(final Node node)
	{
		final List<Node> textNodes = getTextNodeChildren(node);
		final StringBuilder sb = new StringBuilder();
		for (final Node textNode : textNodes)
		{
			sb.append(textNode.getNodeValue());
		}
		
		return sb.toString();
	}
	
	private static List<Node> getTextNodeChildren(final Node node)
	{
		final List<Node> textNodes = new LinkedList<Node>();
		final NodeList children = node.getChildNodes();
		
		for (int i = 0; i < children.getLength(); i++)
		{
			final Node child = children.item(i);
			if (child.getNodeType() == Node.TEXT_NODE)
				textNodes.add(child);
		}
		
		return textNodes;
	}

	/**
	 * Returns the child index of the next node in a NodeList with the given nodeName.
	 * Returns -1 if the next node could not be found.<br/>
	 * <br/>
	 * Pass -1 to start search at the beginning.
	 */
	private static int findChildPosition(final NodeList children, final String nodeName, final int after)
	{
		for (int i = after + 1; i < children.getLength(); i++)
		{
			final Node candidate = children.item(i);
			if( candidate.getNodeName().equalsIgnoreCase(nodeName) )
				return i;
		}
		
		return -1;
	}
	
	private static String getLocationString(TagStructure tag)
	{
		// Builds the path root first by inserting each ancestor in front, e.g. "[html > body >
		// div]".
		final StringBuilder sb = new StringBuilder("]");
		
		TagStructure current = tag;
		while (current != null)
		{
			sb.insert(0, current.getTagName());
			current = current.getParent();
			if (current != null)
				sb.insert(0, " > ");
		}
		
		sb.insert(0, '[');
		
		return sb.toString();
	}

	private Document parseHtml(final String html)
	{
		InputStream is = getTestInputStream(html);
		return fAdapter.parseDocument(is);
	}
	
	private static InputStream getTestInputStream(final String html)
	{
		// getBytes() uses the platform default charset; the test snippets contain only ASCII
		// characters.
		return new ByteArrayInputStream(html.getBytes());
	}
	
	/**
	 * Valid when no message was added.
	 */
	public static class ValidationResponse
	{
		private final List<String> iMessages;
		
		/**
		 * Only the validator creates responses.
		 */
		private ValidationResponse()
		{
			iMessages = new LinkedList<String>();
		}
		
		public boolean isValid()
		{
			return iMessages.isEmpty();
		}
		
		private void addMessage(final String message)
		{
			iMessages.add(message);
		}
		
		public List<String> getMessages()
		{
			return Collections.unmodifiableList(iMessages);
		}
		
		public String getMessageString()
		{
			final StringBuilder sb = new StringBuilder();
			for (final String message : iMessages)
			{
				sb.append('\n').append(message);
			}
			
			// Drops the leading newline, so ["a", "b"] gives "a\nb" and no messages give "".
			if (sb.length() > 0)
				sb.deleteCharAt(0);
			
			return sb.toString();
		}
	}
	
	/**
	 * Expected shape of a parsed snippet. A null tag content means content is not checked; only
	 * the root has a null parent.
	 */
	private static class TagStructure
	{
		private final TagStructure iParent;
		private final String iTagName;
		private final String iTagContent;
		private final Map<String,Pattern> iAttributes = new HashMap<String, Pattern>();
		
		private final List<TagStructure> iChildren = new LinkedList<TagStructure>();
		
		private TagStructure(String tagName)
		{
			this(null, tagName, null);
		}
		
		private TagStructure(TagStructure parent, String tagName, String tagContent)
		{
			iParent = parent;
			iTagName = tagName;
			iTagContent = tagContent;
		}
		
		private TagStructure addChild(String tagName)
		{
			return addChild(tagName, null);
		}
		
		private TagStructure addChild(String tagName, String tagContent)
		{
			final TagStructure child = new TagStructure(this, tagName, tagContent);
			addChild(child);
			return child;
		}
		
		private void addChild(final TagStructure child)
		{
			iChildren.add(child);
		}
		
		private void addAttribute(String name, String value)
		{
			// Quoted so the value must match literally and in full; "TestType" matches only
			// "TestType".
			addAttribute(name, Pattern.compile(Pattern.quote(value)));
		}
		
		private void addAttribute(String name, Pattern pattern)
		{
			iAttributes.put(name, pattern);
		}
		
		private String getTagName()
		{
			return iTagName;
		}
		
		private String getTagContent()
		{
			return iTagContent;
		}
		
		private Map<String,Pattern> getAttributePatterns()
		{
			// Read-only view; entries are added only through addAttribute.
			return Collections.unmodifiableMap(iAttributes);
		}
		
		private List<TagStructure> getChildren()
		{
			return Collections.unmodifiableList(iChildren);
		}
		
		private TagStructure getParent()
		{
			return iParent;
		}
	}
}

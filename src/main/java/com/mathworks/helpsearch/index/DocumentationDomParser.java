package com.mathworks.helpsearch.index;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Parses an XML DOM document.  Used to extract custom tag info from HTML pages
 * that are exported as XML.  Internally, this is based on the {@link XmlFragmentHandler}
 * class which allows for different actions on different portions of an HTML
 * file.
 * 
 * @see XmlFragmentHandler
 */
public class DocumentationDomParser
{
	private final Map<String,List<XmlFragmentHandler>> fFragmentHandlers;
	private final List<XmlFragmentHandler> fGlobalHanders;
	private final List<XmlFragmentReader> fCurrentHandlers;
	
	public DocumentationDomParser(final XmlFragmentHandler... handlers)
	{
		this(Arrays.asList(handlers));
	}
	
	public DocumentationDomParser(final Collection<XmlFragmentHandler> fragmentHandlers)
	{
		fFragmentHandlers = new HashMap<String, List<XmlFragmentHandler>>();
		fGlobalHanders = new LinkedList<XmlFragmentHandler>();
		fCurrentHandlers = new ArrayList<XmlFragmentReader>();
		
		for (XmlFragmentHandler handler : fragmentHandlers)
		{
			// Handlers with a null or empty tag list are global and are offered every tag. Others
			// are filed under each listed tag, lowercased with Locale.ENGLISH so keys don't depend
			// on the default locale.
			String[] tagList = handler.getEnclosingTagNames();
			if (tagList == null || tagList.length == 0)
			{
				fGlobalHanders.add(handler);
			}
			else
			{
				for (String tag : tagList)
				{
					tag = tag.toLowerCase(Locale.ENGLISH);
					List<XmlFragmentHandler> handlersForTag = fFragmentHandlers.get(tag);
					if (handlersForTag == null)
					{
						handlersForTag = new ArrayList<XmlFragmentHandler>();
						fFragmentHandlers.put(tag, handlersForTag);
					}
					handlersForTag.add(handler);
				}
			}
		}
	}
	
	public void parse(final Node rootNode)
	{
		// The root itself gets no events; only its descendants reach readers.
		final XmlTagInfo rootInfo = getInfoForNode(rootNode, null);
		parseChildren(rootNode, rootInfo);
	}
	
	private void parseChildren(Node node, XmlTagInfo parentTag)
	{
		NodeList allChildren = node.getChildNodes();
		
		for (int i = 0; i < allChildren.getLength(); i++)
		{
			Node child = allChildren.item(i);
			
			// Only TEXT_NODE counts as text; CDATA, comments and the rest go through
			// handleTagNode.
			if (child.getNodeType() == Node.TEXT_NODE)
			{
				handleTextNode(child, parentTag);
			}
			else
			{
				handleTagNode(child, parentTag);
			}
		}
	}
	
	private void handleTextNode(Node node, XmlTagInfo parentTag)
	{
		String text = node.getNodeValue();
		
		for (XmlFragmentReader handler : fCurrentHandlers)
		{
			handler.characters(parentTag, text);
			// A reader that declines further handling stops delivery to the readers after it.
			if (!handler.continueHandling())
				break;
		}
	}
	
	private void handleTagNode(Node child, XmlTagInfo parentTag)
	{
		//------ Gather tag information for all handlers ------//
		XmlTagInfo currentTag = getInfoForNode(child, parentTag);
		
		// Its children are skipped too; no reader sees them.
		if (currentTag.getTagName() == null)
			return; //Do not handle anonymous tags
		
		List<XmlFragmentHandler> handlers = getHandlersForTag(currentTag);

		//------ Notify handlers that a fragment is starting ------//
		Map<XmlFragmentHandler, XmlFragmentReader> readers =
			new HashMap<XmlFragmentHandler, XmlFragmentReader>();
		if (handlers != null)
		{
			for (XmlFragmentHandler handler : handlers)
			{
				// Readers are pushed before startElement, so a fragment's readers receive the
				// start and end of their own enclosing tag.
				final XmlFragmentReader reader = handler.startFragment(currentTag);
				readers.put(handler, reader);
				// Front insertion puts the innermost fragment's readers first, so they see each
				// event before outer readers and can stop it there. It also undoes the reversal in
				// getHandlersForTag, keeping candidate order with global handlers first.
				fCurrentHandlers.add(0, reader);
			}
		}
		
		//------ Delegate to current fragment handlers ------//
		for (XmlFragmentReader handler : fCurrentHandlers)
		{
			handler.startElement(currentTag);
			if (!handler.continueHandling())
				break;
		}
		parseChildren(child, currentTag);
		for (XmlFragmentReader handler : fCurrentHandlers)
		{
			handler.endElement(currentTag);
			if (!handler.continueHandling())
				break;
		}
		
		//------- Notify handlers that this fragment is ending ------//
		if (handlers != null)
		{
			for (XmlFragmentHandler handler : handlers)
			{
				handler.endFragment(currentTag);
				fCurrentHandlers.remove(readers.get(handler));
			}
		}
	}
	
	private static XmlTagInfo getInfoForNode(final Node node, XmlTagInfo parentTag)
	{
		NamedNodeMap attributes = node.getAttributes();
		Map<String, String> attsMap = new HashMap<String, String>();
		
		if (attributes != null)
		{
			for (int j = 0; j < attributes.getLength(); j++)
			{
				Node attNode = attributes.item(j);
				attsMap.put(attNode.getNodeName(), attNode.getNodeValue());
			}
		}
		
		return new XmlTagInfo(node.getNodeName(), attsMap, parentTag);
	}

	private List<XmlFragmentHandler> getHandlersForTag(final XmlTagInfo tagInfo)
	{
		// Build up a list of handlers to call on this tag.  This list will contain
		// global handlers and any handlers that might handle this specific tag
		List<XmlFragmentHandler> possibleHandlers = new LinkedList<XmlFragmentHandler>(fGlobalHanders);
		List<XmlFragmentHandler> targetedHandlers = fFragmentHandlers.get(tagInfo.getTagName());
		if (targetedHandlers != null)
			possibleHandlers.addAll(targetedHandlers);
		
		List<XmlFragmentHandler> acceptedHandlers;
		if (!possibleHandlers.isEmpty())
		{
			acceptedHandlers = new ArrayList<XmlFragmentHandler>();
			
			// From the possible handlers, get the ones that actually want to
			// handle this tag
			for (XmlFragmentHandler handler : possibleHandlers)
			{
				if (handler.useHandler(tagInfo))
				{
					// Reversed on purpose; handleTagNode reverses again when pushing readers.
					acceptedHandlers.add(0, handler);
				}
			}
		}
		else
		{
			// null means there were no candidates. An empty list means candidates existed but none
			// accepted.
			acceptedHandlers = null;
		}
		
		return acceptedHandlers;
	}
}

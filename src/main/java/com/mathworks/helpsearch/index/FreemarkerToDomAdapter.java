package com.mathworks.helpsearch.index;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

import org.w3c.dom.Document;

/**
 * A {@link HtmlToDomAdapter} that can parse documents that are at least
 * partially filled with Freemarker markup.  Freemarker markup starts with
 * <code>&lt;#</code> or <code>&lt;@</code>.  These tags are not intended to
 * be read by humans and, so use a different text format than HTML.  They 
 * are stripped out when building a DOM.  This class can also translate<br/>
 * <code>&lt;@html itemscope...</code><br/>
 * into<br/>
 * <code>&lt;html itemscope...</code>
 */
public class FreemarkerToDomAdapter implements HtmlToDomAdapter
{
	private final HtmlToDomAdapter baseAdapter;
	
	public FreemarkerToDomAdapter(HtmlToDomAdapter baseAdapter)
	{
		this.baseAdapter = baseAdapter;
	}

	@Override
	public Document parseDocument(InputStream is)
	{
		try
		{
			String htmlString = readInputStream(is);
			htmlString = removeFreemarkerMarkup(htmlString);
			InputStream correctedIs = new ByteArrayInputStream(htmlString.getBytes(Charset.forName("UTF-8")));
			return baseAdapter.parseDocument(correctedIs);
		}
		catch (IOException e)
		{
			// A read failure yields null rather than an exception, so callers must accept a null
			// Document.
			return null;
		}
	}
	
	private static String removeFreemarkerMarkup(final String rawHtml)
	{
		//Remove single-line Freemarker markup
		String html = rawHtml.replaceAll("<#[^>]*>", "");
		
		//Convert "@html" to "html"
		html = html.replaceFirst("<@html[^>]*>",
			"<html itemscope itemtype=\"http://schema.example/help/schema/DocPage\">");
		
		//Convert all "@foo>" to "foo>"
		html = html.replaceAll("(</?)@([^>]+>)", "$1$2");
		
		//Start the HTML at "<html"
		int htmlTagIndex = html.indexOf("<html");
		// Index 0 needs no cut; -1, with no <html at all, keeps the whole text.
		if (htmlTagIndex > 0)
		{
			html = html.substring(htmlTagIndex);
		}
		
		return html;
	}
	
	/**
	 * Reads the entire contents of the stream and returns it as a String.
    * @param inputStream InputStream
	 * @return String
	 * @throws java.io.IOException
	 */
	static String readInputStream(InputStream inputStream) throws IOException
	{
      StringBuilder contents = new StringBuilder();

		InputStreamReader isr = new InputStreamReader(inputStream, "utf-8");
      char[] buffer = new char[256];

		try
		{
			for(int numRead = isr.read(buffer, 0, 256); numRead > 0; numRead = isr.read(buffer, 0, 256))
			{
				contents.append(buffer, 0, numRead);
			}

			return contents.toString();
		}
		finally
		{
			// Closing the reader also closes the caller's stream.
			isr.close();
		}
	}
}

package com.mathworks.matlabserver.fileservices.decorator;

import com.mathworks.matlabserver.common.fileservice.FileUtils;
import com.mathworks.matlabserver.internalservices.faults.MLSException;
import com.mathworks.matlabserver.internalservices.file.FileDO;
import com.mathworks.matlabserver.internalservices.file.FileInfoDO;
import com.mathworks.matlabserver.internalservices.security.UserTokenDO;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.IOUtils;

/**
 * This class implements the functionality for the decorator pattern for file content read/write 
 * services to and from the client to encode content in the base64 format. This is so
 * that the contents are transferred as text and not binary.
 * 
 */
public class Base64Decorator extends FileServiceAbstractDecorator {

	/**
	 * This method reads the file content using the decoratedFileService, and if it does not have a
	 * content type of "base64" it will return its value using the standard FileService.read()
	 * interface. Otherwise it will return its encoded value using this.encode(). The content
	 * type should be set by the client so that it knows whether to expect the encoded value.
	  * @param fileinfo contains the path of the file that needs to be read
	 * @return FileDO containing the contents of the file
	 */
	@Override
	public FileDO read(UserTokenDO userToken, FileInfoDO fileInfo) throws MLSException {
		// A null type is treated as empty, so it never matches "base64" and the read falls through
		// to the decorated service.
		String fileType = (null == fileInfo.getType())?"":fileInfo.getType();
		
		// startsWith also matches "base64win", and encode checks for that suffix to choose CRLF
		// line endings.
		if (fileType.startsWith("base64")) {
			InputStream fileContents = null;
			byte [] bytes = null;
			
			// The finally block closes the stream even when readInfo or the copy throws. Only
			// IOException is translated; an MLSException from readContent or readInfo propagates
			// as thrown.
			try {
				fileContents = super.readContent(userToken, fileInfo);
								
				// readContent will not set the directory attribute so we must set it ourself 
				// in order to encode it properly. 
				fileInfo.setDirectory(super.readInfo(userToken, fileInfo).isDirectory());
				
				bytes = IOUtils.toByteArray(fileContents);					
			
			} catch (IOException e) {
				throw new MLSException("FileService.IOError", "Unable to read the contents of a file.");
			} finally {
				IOUtils.closeQuietly(fileContents);
			}
			
			// bytes is non-null here, because every failure above leaves the method by an
			// exception.
			return encode(fileInfo, bytes);	
			
		}
		
		// No encoding requested, so delegate to the decorated service
		return super.read(userToken, fileInfo);
	}
	
	
	/**
	 * This method updates the content directly if and only if the file type starts with "base64". If
	 * it is not encoded then it will send the result to the next decoratedFileService, so that any 
	 * authentication check can occur prior to updating the file. In the other case, if the file has 
	 * been encoded it will update the content, via the updateContent interface, (i.e. it will not 
	 * call update directly, since update will also call updateContent).
	 * @param userToken contains detail about the user for authorization and authentication
	 * @param file contains the file info and its content
	 */
	@Override
	public FileInfoDO update(UserTokenDO userToken, FileDO file) throws MLSException {
		String fileType = (null == file.getFileInfo().getType())?"":file.getFileInfo().getType();
		
		if (fileType.startsWith("base64")) {
			// Decoding happens before anything is written, so a failure to decode leaves the file
			// untouched.
			byte[] bytes = decode(file);
				
			// The encoded path calls updateContent directly and skips the decorated update, so
			// checks that exist only in the next decorator's update method are not applied here.
			return super.updateContent(userToken, file.getFileInfo(), new ByteArrayInputStream(bytes));
		}
		return super.update(userToken, file);
	}
	
	
	/**
	 * This method takes a file object with its file info, and base 64 encoded content. It 
	 * then calls the next decoratedFileService to have authorization and authentication applied to it.
	 * Once it has been confirmed that the file can be created, it will decode the content in the 
	 * file object and pass it to the updateContent method.
	 * @param userToken contains detail about the user for authorization and authentication.
	 * @param file contains the file info that needs to be created.
	 * @returns fileInfo of the created file.
	 */
	@Override
	public FileInfoDO create(UserTokenDO userToken, FileDO file) throws MLSException {
		String fileType = (null == file.getFileInfo().getType())?"":file.getFileInfo().getType();
		
		if (fileType.startsWith("base64")) {
			byte[] bytes = decode(file);
			
			// The content is cleared so the decorated create does not write the still-encoded
			// text. The file is created first so that updateContent has a target, and the result
			// of create is discarded in favour of the result of updateContent.
			file.setContent("");
			super.create(userToken, file);
			
			return super.updateContent(userToken, file.getFileInfo(), new ByteArrayInputStream(bytes));
		}
		
		return super.create(userToken, file);
	}
	
	/**
	 * Used to read File contents, convert it into a base 64 file representation
	 * It determines whether to use Windows or unix line endings
	 * @param FileInfoDO fileInfo used to check which type of line endings to use.
	 * @param contents placed into a FileDO used to provide client with base64 encoded string from a file.
	 * @return the base64 content in a file format.
	 */
	public FileDO encode(FileInfoDO fileInfo, byte[] contents) {
		FileDO file = new FileDO(fileInfo);
		
		String fileType = (null == fileInfo.getType())?"":fileInfo.getType();
		
		// Line endings are converted only when the type contains "base64win" and the file is text.
		// All other bytes are encoded unchanged.
		if (fileType.contains("base64win") && FileUtils.isTextFile(fileInfo)) {
			contents = convertLineEndingsToWindows(contents);
		} 
			
		Base64 base64codec = new Base64();
		
		// Base64 output is pure ASCII, so converting it with the platform default charset keeps
		// the characters intact.
		String buffer = new String(base64codec.encode(contents));
		
		file.setContent(buffer);
		
		return file;
	}
	
	/**
	 * This provides a decoded version of the file content. It also changes the
	 * line endings of text files to UNIX line endings.
	 * @param file contains the file info and the base64 encoded content.
	 * @return array of bytes containing the decoded file content.
	 */
	public byte[] decode(FileDO file) {
		FileInfoDO fileInfo = file.getFileInfo();
		
		Base64 base64codec = new Base64();
		
		// The content must be non-null.
		byte [] bytes = base64codec.decode(file.getContent().getBytes());
		
		// Text files are normalised to LF on every decode, whether the type is "base64" or
		// "base64win".
		if (FileUtils.isTextFile(fileInfo)) {
			bytes = convertLineEndingsToUnix(bytes);
		}
		
		return bytes;
	}
	
	/**
	 * This method converts the line endings to CRLF (Windows)
	 * @param contents contents of file
	 * @return contents of file with the correct line ending.
	 */
	private byte[] convertLineEndingsToWindows(byte[] contents) {
		// The bytes are decoded and re-encoded with ISO-8859-1, which maps every byte one to one.
		String buffer = new String(contents, Charset.forName("ISO-8859-1"));		
		// The two-character pairs come first in the alternation so that each pair becomes a single
		// CRLF. For example, "a\r\nb\nc\n\rd" becomes "a\r\nb\r\nc\r\nd". "\r\n\r\n" still gives
		// two line breaks.
		buffer = buffer.replaceAll("(\\r\\n|\\n\\r|\\n|\\r)", "\r\n");
		return buffer.getBytes(Charset.forName("ISO-8859-1"));
	}
	
	/**
	 * This method converts the line endings to LF (UNIX) 
	 * @param bytes contents of file
	 * @returns contents of file with the correct line ending.
	 */
	private byte[] convertLineEndingsToUnix(byte[] bytes) {
		String buffer = new String(bytes, Charset.forName("ISO-8859-1"));		
		// This uses the same alternation order as the Windows conversion. For example,
		// "a\r\nb\rc\n\rd" becomes "a\nb\nc\nd".
		buffer = buffer.replaceAll("(\\r\\n|\\n\\r|\\n|\\r)", "\n");
		return buffer.getBytes(Charset.forName("ISO-8859-1"));
	}
}

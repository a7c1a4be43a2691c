/*
 * Turns a colour-data byte array into PNG file bytes by wrapping it in a raster, copying that into
 * an RGB BufferedImage and encoding it with ImageIO; an IOException from encoding is rethrown as
 * IllegalStateException.
 */
package com.mathworks.matlabserver.workercommon.mcodeinterface;

import java.awt.image.BufferedImage;
import java.awt.image.ComponentSampleModel;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.Raster;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.logging.Logger;

import javax.imageio.ImageIO;

public class FigureUtils {
	private static Logger logger = Logger.getLogger(FigureUtils.class.getName());
	public static byte[] convertCDataToPngImage(byte[] cdata, int width, int height, int nChannels) {
		
		final byte[] out;
		
		try {
			final DataBufferByte db = new DataBufferByte(cdata, width*height*nChannels);
			
			// Each of the three bands is its own plane of width*height bytes. The model and the
			// image take height as their width, with pixel stride width and scanline stride 1, so
			// the sample at image column x and row y is read from offset x*width + y in its plane.
			ComponentSampleModel csm = new ComponentSampleModel(DataBuffer.TYPE_INT, height, width, width, 1, new int[] {0, width * height, 2 * width * height});
			final Raster raster = Raster.createRaster(csm, db, null);
			final BufferedImage bufferedImage = new BufferedImage(height, width, BufferedImage.TYPE_INT_RGB);
			
			bufferedImage.setData(raster);
			final ByteArrayOutputStream baos = new ByteArrayOutputStream();
			
			ImageIO.write(bufferedImage, "PNG", baos);			
			out = baos.toByteArray();
			baos.close();
		} 
		catch (IOException e) {
			throw new IllegalStateException(e);
		}
	
		return out;
    }
}

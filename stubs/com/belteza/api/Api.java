package com.belteza.api;

import java.awt.Image;
import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * 
 * Stand-in for the host application's API: scales icons to the host's sizes
 * 
 */
public class Api
{
	/**
	 * Scales an icon to the host's list size
	 */
	public static ImageIcon resizeIcon(Icon icon)
	{
		return resizeIcon(icon, 16);
	}

	/**
	 * Scales an icon to size x size
	 */
	public static ImageIcon resizeIcon(Icon icon, int size)
	{
		BufferedImage image = new BufferedImage(icon.getIconWidth(), icon.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
		
		icon.paintIcon(null, image.getGraphics(), 0, 0);
		
		return new ImageIcon(image.getScaledInstance(size, size, Image.SCALE_SMOOTH));
	}
}

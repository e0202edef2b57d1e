/*
 * A canvas sized 280 by 100 pixels that draws its single image 100 pixels in from the left edge.
 */
package app.ui;

import java.awt.Canvas;
import java.awt.Graphics;
import java.awt.Image;

public final class ImageCanvas extends Canvas
{
    private Image image;
    
    ImageCanvas(Image img)
    {
    	setSize(280, 100);

        image = img;
    }

    @Override
    public final void paint(Graphics g)
    {
        g.drawImage(image, 100, 0, this);
    }
}

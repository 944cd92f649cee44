/*
 * Renders a label design as a QR code with text lines beside it. It can paint into a QPixmap for
 * preview, or onto a QPrinter with one label per datasource record. Both paths draw through
 * paintOneLabel in dots at dotsPerMM. The printer path sets its resolution to the same density, so
 * one painter unit is a tenth of a millimetre.
 */
package org.pelretra.labnote.qtclient.lims.barcode;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.trolltech.qt.core.QSizeF;
import com.trolltech.qt.gui.QApplication;
import com.trolltech.qt.gui.QColor;
import com.trolltech.qt.gui.QDialog;
import com.trolltech.qt.gui.QFont;
import com.trolltech.qt.gui.QImage;
import com.trolltech.qt.gui.QPainter;
import com.trolltech.qt.gui.QPixmap;
import com.trolltech.qt.gui.QPrintDialog;
import com.trolltech.qt.gui.QPrinter;

import java.io.File;
import java.util.HashMap;

import org.pelretra.labnote.client.lims.objects.LimsLabelDatasource;
import org.pelretra.labnote.client.lims.objects.LimsLabelDesign;
import org.pelretra.labnote.client.lims.objects.LimsRecordReference;
import org.pelretra.labnote.client.lims.objects.LimsTableRecord;
import org.pelretra.labnote.client.lims.objects.RecordRefQR;

/**
 * Generate labels for printing
 */
public class PrintGenericLabelQt
	{
	/**
	 * Drawing density shared by every method: 10 dots per mm, so a 47 mm wide label is 470 dots
	 * wide.
	 */
	private static int dotsPerMM=10;
	
	public static void main(String[] args)
		{
		QApplication.initialize(args);
		
		File file=new File(System.getProperty("label.pdf", new File(System.getProperty("java.io.tmpdir"), "test.pdf").getPath()));
		QPrinter qp=new QPrinter();
		qp.setOutputFileName(file.getAbsolutePath());
		qp.setOutputFormat(QPrinter.OutputFormat.PdfFormat);
		LimsLabelDesign design=new LimsLabelDesign();
		design.width=47;
		design.height=12;
		LimsTableRecord rec=new LimsTableRecord();
		rec.setRecordRef(LimsRecordReference.randomInstance());
		LimsLabelDatasource source=new LimsLabelDatasource(rec);
		generate(design, qp, source);
		}
	
	
	
	/**
	 * Create QR code
	 * 
	 * @param contents What to put in the QR code
	 * @param width Side in dots
	 */
	public static QPixmap makeQRcode(String contents, int width)
	  {
	  BarcodeFormat barcodeFormat = BarcodeFormat.QR_CODE;
	  try
	  	{
	  	int height=width;
	    HashMap<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
	    // Zero margin leaves no quiet zone, so the pixmap is all symbol and sits exactly at the
	    // offsets paintOneLabel gives it.
	    hints.put(EncodeHintType.MARGIN, 0);
	    BitMatrix matrix  = new MultiFormatWriter().encode(contents, barcodeFormat, width, height, hints);
	    QPixmap pixmap=new QPixmap(matrix.getWidth(),matrix.getHeight());
			// Starts all black and paints white only where a matrix bit is unset, so set modules
			// remain black.
			pixmap.fill(QColor.fromRgb(0,0,0));
	    
	    QPainter p=new QPainter(pixmap);
	    p.setPen(QColor.fromRgb(255,255,255));
	    for (int y=0;y<matrix.getHeight();y++)
	    	{
	    	for (int x=0;x<matrix.getWidth();x++)
		    	{	    		
		  		if(!matrix.get(x,y)) 
		  			p.drawPoint(x,y);
				  }
	    	}
	    p.end();

	    return pixmap;     
	  	}
	  catch (WriterException we)
	  	{
	    // An encoding failure yields null instead of a pixmap.
	    return null;
	  	}
	  }	
	
	

	public static QPixmap generate(LimsLabelDesign design, LimsLabelDatasource src)
		{
		// Image size is the design size in mm times dotsPerMM, e.g. 47 x 12 mm gives 470 x 120
		// pixels; the dots-per-metre values record the same density.
		QImage img=new QImage(design.width*dotsPerMM, design.height*dotsPerMM, QImage.Format.Format_ARGB32);
		img.setDotsPerMeterX(dotsPerMM*1000);
		img.setDotsPerMeterY(dotsPerMM*1000);
		
		QPainter painter=new QPainter(img);		
		painter.fillRect(0, 0, img.width(), img.height(), QColor.fromRgb(255, 255, 255));

		src.nextRecord();
		paintOneLabel(design, painter, src);
		
		painter.end();
		return QPixmap.fromImage(img);
		}
	
	
	private static void paintOneLabel(LimsLabelDesign design, QPainter painter, LimsLabelDatasource src)
		{
		int fontsize=design.fontSize;

		painter.setPen(QColor.fromRgb(0, 0, 0));

		QFont f=new QFont("Arial", fontsize);
		painter.setFont(f);

		// Line height in dots, e.g. fontSize 10 gives pointInMM 3.7594 and texth (int)(10*3.7594)
		// = 37.
		double pointInMM=fontsize*0.37594;

		int texth=(int)(dotsPerMM*(pointInMM*1.0));

		// paint barcode
		String barcodetext=new RecordRefQR(src.getTableRef(), src.getRecRef()).formatRecRef(false);
		System.out.println("barcode: "+barcodetext);
		
		// Margins are in mm and converted to dots; barcodeSize is used directly as dots.
		int offsetX=design.horizontalMargin*dotsPerMM;
		int offsetY=design.verticalMargin*dotsPerMM;

		int qrsize=design.barcodeSize;
		QPixmap matrix=makeQRcode(barcodetext, qrsize);
		painter.drawPixmap(offsetX,offsetY,matrix);

		// paint text
		int textOffset=(qrsize-design.lineCount()*texth)/2;

		// textOffset centres the text block against the QR code. With qrsize 100 and 2 lines of 37
		// it is (100-74)/2 = 13, so line i has its baseline at offsetY+13+37*i+37, right of the
		// code. Too many lines make the offset negative, and the text then starts above the code.
		for(int i=0;i<design.lineCount();i++)
			painter.drawText(offsetX+qrsize,offsetY+textOffset+texth*i+texth, design.formatLine(i, src));
		}
	
	public static void generate(LimsLabelDesign design, QPrinter qp, LimsLabelDatasource src)
		{
		//Horisontal and vertical in design refer to direction of lines
		System.out.println("gen1");

		// The paper holds parallelCopies slots side by side, and a vertical design is turned so
		// its height is the slot width. E.g. 47 x 12 mm with 3 copies gives 141 x 12 mm, or 36 x
		// 47 mm when vertical.
		if(design.isHorizontal)
			qp.setPaperSize(new QSizeF(design.width*design.parallelCopies, design.height), QPrinter.Unit.Millimeter);
		else
			qp.setPaperSize(new QSizeF(design.height*design.parallelCopies, design.width), QPrinter.Unit.Millimeter);
		
		System.out.println("gen2");
		
		// 10 dots/mm x 25.4 = 254 dpi, so printer units match the dots used by paintOneLabel.
		qp.setResolution((int)(dotsPerMM*25.4));

		System.out.println("gen3");
		
		qp.setPageMargins(0, 0, 0, 0, QPrinter.Unit.Millimeter);

		System.out.println("gen4");
		
		int num=0;
		QPainter painter=new QPainter(qp);
		while(src.nextRecord())
			{
			System.out.println("gen5");
			// ppos is the slot on the current page; a new page starts each time it wraps back to
			// 0, except for the first record.
			int ppos=num%design.parallelCopies;

			if(ppos==0 && num!=0)
				qp.newPage();

			System.out.println("gen6");
			// save/restore stops each copy's translate and rotate from accumulating onto the next.
			painter.save();

			//Shift by 0/width/2*width..., depending on which of the design.parallelCopies is valid
			if(design.isHorizontal)
				painter.translate(design.width*10*ppos,0);
			else
				painter.translate(design.height*10*ppos,0);

			
			//Shift down so we dont draw upside-down, in virtual coordinates
			if(!design.isHorizontal)
				{
				// Moving down by the width then rotating -90 degrees maps label point (x,y) to (y,
				// width-x). The label's width then runs upward along the page and its height fills
				// the slot.
				painter.translate(0, design.width*dotsPerMM);
				painter.rotate(-90.0);
				}
			
			System.out.println("gen7");
			//Draw one copy
			paintOneLabel(design, painter, src);

			System.out.println("gen8");
			
			painter.restore();
			
			System.out.println("gen9");
			num++;
			}
		painter.end();
		}
	
	
	public static void tryPrint(LimsLabelDesign design, LimsLabelDatasource src)
		{
		QPrinter qp=new QPrinter();
    QPrintDialog qprintdia=new QPrintDialog(qp);
    qprintdia.setWindowTitle(QApplication.translate("qtutil", "Print label"));
    // Printing happens only when the dialog is accepted.
    if (qprintdia.exec() == QDialog.DialogCode.Accepted.value())
    	generate(design, qp, src);
		}
	
	
	}

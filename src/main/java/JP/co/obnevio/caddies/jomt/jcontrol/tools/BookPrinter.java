/*
 * Prints the book supplied by the helper, in one of two ways chosen by the print-mode preference.
 * Mode 0 hands the Book to a PrinterJob and shows its dialog, with the print call wrapped in
 * beginPrint and endPrint on the application context. Mode 1 looks up print services that accept
 * pageable documents and shows a service-selection dialog preset to all pages. It then saves the
 * chosen attributes and submits the book through printDocument. Every path of print returns false.
 */
package JP.co.obnevio.caddies.jomt.jcontrol.tools;

import JP.co.obnevio.caddies.jomt.jsystem.AppContext;
import JP.co.obnevio.caddies.jomt.jview.ErrorReporter;
import JP.co.obnevio.caddies.jomt.jview.PrintPreferences;

import java.awt.print.Book;
import java.awt.print.PrinterJob;

import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintException;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.ServiceUI;
import javax.print.SimpleDoc;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.PageRanges;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ブックの印刷
 */
public class BookPrinter extends PrintToolBase {

    private static final Logger log = LoggerFactory.getLogger(BookPrinter.class);

    /**
     * コンストラクタ
     */
    public BookPrinter(BoundsEvent bb) {
        super(bb);
    }

    /**
     * 印刷
     */
    @Override
    public boolean print() {
        // The book may be null or have no pages; each mode then returns false before opening any
        // dialog.
        Book book = helper.getBook(false);
        int method = PrintPreferences.getPrintMode();
        // 0: PrinterJob のダイアログで印刷, 1: 印刷サービスを選択して印刷
        if (method == 0) {
            // A mode value other than 0 or 1 skips both branches and falls through to the final
            // return.
            if (book == null || book.getNumberOfPages() == 0) {
                return false;
            }
            PrinterJob pjob = helper.createPrinterJob();
            pjob.setPageable(book);
            // printDialog returns false on cancel, so nothing is printed and the print begin/end
            // pair is never entered.
            if (pjob.printDialog()) {
                AppContext.applicationContext.beginPrint();
                try {
                    pjob.print();
                } catch (Exception ex) {
                    // A printing failure is reported to the user as a message plus the exception;
                    // the finally block still runs before the return.
                    ErrorReporter.showMessage("app", "tell_printer_err.message");
                    ErrorReporter.showException(ex);
                    return false;
                } finally {
                    // Runs in finally so endPrint always pairs with beginPrint, even when
                    // pjob.print throws.
                    AppContext.applicationContext.endPrint();
                }
            }
        } else if (method == 1) {
            if (book == null || book.getNumberOfPages() == 0) {
                return false;
            }
            DocFlavor flavor = DocFlavor.SERVICE_FORMATTED.PAGEABLE;
            // Overridable lookup; an empty array means no installed service accepts
            // SERVICE_FORMATTED.PAGEABLE.
            PrintService[] services = lookupServices(flavor);
            if (0 >= services.length) {
                ErrorReporter.showMessage("app", "printer_not_available.message");
                return false;
            }

            // Without stored attributes there is nothing to seed the dialog with, so printing
            // stops silently.
            PrintRequestAttributeSet aset = helper.getAttributes();
            if (aset == null) {
                return false;
            }

            int numbPage = book.getNumberOfPages();
            // Presets the dialog to the whole book, e.g. 5 pages gives the range 1-5.
            aset.add(new PageRanges(1, numbPage));

            PrintService defService = PrintServiceLookup.lookupDefaultPrintService();
            // Opens the dialog at screen position 100,100 with the default service preselected;
            // the user's edits are written back into aset, and null means cancelled.
            PrintService service = ServiceUI.printDialog(null, 100, 100, services, defService, null, aset);
            if (null == service) {
                return false;
            }
            // Attributes are saved only after the user confirms. The book is fetched again through
            // getBook(false) rather than reusing the local.
            helper.saveAttributes(aset);
            printDocument(service, helper.getBook(false), aset, flavor);
        }
        return false;

    }

    protected PrintService[] lookupServices(DocFlavor flavor) {
        return PrintServiceLookup.lookupPrintServices(flavor, null);
    }

    /**
     * ドキュメントを印刷
     * 
     * @param ps
     *            プリントサービス
     * @param book
     *            ブック
     * @param aset
     *            設定
     * @param flavor
     *            種類
     */
    public void printDocument(PrintService ps, Book book, PrintRequestAttributeSet aset, DocFlavor flavor) {
        // Wraps the book as a service-formatted document. A PrintException is only logged, so the
        // caller gets no sign of the failure.
        SimpleDoc doc = new SimpleDoc(book, flavor, null);
        DocPrintJob job = ps.createPrintJob();
        try {
            job.print(doc, aset);
        } catch (PrintException ex) {
            log.error("error has occurred.", ex);
        }
    }
}

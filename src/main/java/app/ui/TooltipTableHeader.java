package app.ui;

import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

/**
 * A table header whose column tooltips are taken from the owning table's
 * header texts.
 *
 */
final class TooltipTableHeader extends JTableHeader {

    private SlaveSettingsTable tooltips;

    TooltipTableHeader(SlaveSettingsTable ad, TableColumnModel cm) {
        super(cm);
        tooltips = ad;
    }

    @Override
    public final String getToolTipText(MouseEvent e) {
        Point p = e.getPoint();
        int index = columnModel.getColumnIndexAtX(p.x);
        int realIndex = columnModel.getColumn(index).getModelIndex();
        return tooltips.headers[realIndex];
    }
}

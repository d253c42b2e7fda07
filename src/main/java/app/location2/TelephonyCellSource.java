/*
 * Reads the phone's current serving cell from Android's TelephonyManager and packs it into a
 * CellId, which CellId.getCurrent returns whenever this source is set. Operator codes come from
 * splitting the network and SIM operator strings. The cell and area values come from a GSM or CDMA
 * cell location. Values that cannot be read here become -1.
 */
package app.location2;

import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import app.res.AndroidContext;
import html.TextUtil;

/**
 * Class used to obtain information about the cell tower used
 * by this device.
 */
public class TelephonyCellSource implements CellSource {
    /**
     * Takes the first three characters as the country code, so "310260" gives 310; a string of
     * three characters or fewer gives -1.
     */
    private static int parseMcc(String gsmOperator) {
        if (gsmOperator.length() <= 3) {
            return -1;
        }

        String mcc = gsmOperator.substring(0, 3);
        return TextUtil.toInt(mcc, -1);
    }

    private static int parseMnc(String gsmOperator) {
        // Checks if there are > 3 characters
        if (gsmOperator.length() <= 3) {
            return -1;
        }

        // The rest after the first three characters is the network code, so "310260" gives 260 and
        // "31015" gives 15.
        String mnc = gsmOperator.substring(3);
        return TextUtil.toInt(mnc, -1);
    }

    /**
     * Gets the cell tower that is currently being used by the phone.
     *
     * @return The current cell
     */
    @Override
    public CellId getCell() {
        // Get the telephony service
        TelephonyManager tm =
                (TelephonyManager)((AndroidContext)AndroidContext.getInstance())
                        .getContext()
                        .getSystemService("phone");

        String networkOperator = tm.getNetworkOperator();
        int mcc = parseMcc(networkOperator);
        int mnc = parseMnc(networkOperator);

        String simOperator = tm.getSimOperator();
        int smcc = parseMcc(simOperator);
        int smnc = parseMnc(simOperator);

        int cellType;

        // Types 1 and 2 map to cellType 3, type 3 maps to 5, and any other type maps to -1; a CDMA
        // location below replaces this with 4.
        switch (tm.getNetworkType()) {
            case 1:
            case 2:
                cellType = 3;
                break;
            case 3:
                cellType = 5;
                break;
            default:
                cellType = -1;
                break;
        }

        String netName = tm.getNetworkOperatorName();

        int cid;
        int lac;

        // A null location fails both instanceof tests and falls through to the -1 branch.
        CellLocation cellLoc = tm.getCellLocation();

        if (cellLoc instanceof GsmCellLocation) {
            GsmCellLocation loc = (GsmCellLocation)cellLoc;
            cid = loc.getCid();
            lac = loc.getLac();
        } else if (cellLoc instanceof CdmaCellLocation) {
            // CDMA: base station id, network id and system id
            CdmaCellLocation loc = (CdmaCellLocation)cellLoc;
            cid = loc.getBaseStationId();
            lac = loc.getNetworkId();
            // The CDMA system id replaces the network code parsed from the operator string above.
            mnc = loc.getSystemId();
            cellType = 4;
        } else {
            lac = -1;
            cid = -1;
        }

        // create stamps the result with the current clock time.
        return CellId.create(netName, cellType,
                cid, lac,
                -1, mcc, mnc, smcc, smnc, -1);
    }
}

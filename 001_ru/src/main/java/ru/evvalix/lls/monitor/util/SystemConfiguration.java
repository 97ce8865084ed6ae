/*
 * Keeps a vehicle's common system parameters and temperature profile, and turns them into an XML
 * file and back with the JDK DOM parser and transformer. saveToFile builds a whole DOM tree from
 * the current objects and writes it in one step. loadFromFile parses into new objects and installs
 * them only after all checks pass. In memory a temperature page is text with one char per byte; in
 * the file it is two uppercase hex digits per byte, so the two methods must keep the same
 * encoding. The getters, the page setter and reset all act on whichever objects are current.
 */
package ru.evvalix.lls.monitor.util;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * The vehicle profile: common system parameters with their four calibration tables, and the
 * temperature profile. saveToFile writes it as XML and loadFromFile reads that file back:
 *
 * <pre>
 * &lt;VehicleProfile program="..."&gt;
 *   &lt;CommonSystemParameters vehicleId="" regNumber="" calibrationDate="" .../&gt;
 *   &lt;CalibrationTable number="1"&gt;&lt;Item code="" value=""/&gt;...&lt;/CalibrationTable&gt; (four)
 *   &lt;TemperatureProfile&gt;&lt;Page number="0"&gt;hex&lt;/Page&gt;...&lt;/TemperatureProfile&gt;
 * &lt;/VehicleProfile&gt;
 * </pre>
 */
public class SystemConfiguration {

    /**
     * Result of loadFromFile; only NO_ERROR means the fields were replaced.
     */
    public enum LoadResult {
        NO_ERROR,
        NOT_VALID_FILE,
        TEMP_PROFILE_ERROR
    }

    private static final String ROOT = "VehicleProfile";

    private CommonSystemParameters commonSystemParameters = new CommonSystemParameters();
    private TemperatureProfile temperatureProfile = new TemperatureProfile();

    public CommonSystemParameters getCommonSystemParameters() {
        return commonSystemParameters;
    }

    public TemperatureProfile getTemperatureProfile() {
        return temperatureProfile;
    }

    public void setTemperatureTablePage(int index, String page) {
        temperatureProfile.setPage(index, page);
    }

    public void resetTemperatureTables() {
        temperatureProfile.reset();
    }

    /**
     * Returns true whenever it returns at all, because every failure comes out as an exception;
     * program is stored as the root's program attribute.
     */
    public boolean saveToFile(File file, String program, LanguageFile languageFile)
            throws ParserConfigurationException, IOException {
        Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element root = document.createElement(ROOT);
        root.setAttribute("program", program);
        document.appendChild(root);

        CommonSystemParameters csp = commonSystemParameters;
        Element parameters = document.createElement("CommonSystemParameters");
        // Numbers are written with Long/Integer.toString, so loadFromFile reads them back with the
        // matching parse calls; the two attribute lists must stay in step.
        parameters.setAttribute("vehicleId", Long.toString(csp.getVehicleId()));
        parameters.setAttribute("regNumber", csp.getRegNumber());
        parameters.setAttribute("calibrationDate", csp.getCalibrationDate());
        parameters.setAttribute("approximationBufferLength", Integer.toString(csp.getApproximationBufferLength()));
        parameters.setAttribute("fillThreshold", Integer.toString(csp.getFillThreshold()));
        parameters.setAttribute("drainThreshold", Integer.toString(csp.getDrainThreshold()));
        parameters.setAttribute("roughFilterLength", Integer.toString(csp.getRoughFilterLength()));
        parameters.setAttribute("fineFilterLength", Integer.toString(csp.getFineFilterLength()));
        parameters.setAttribute("dutyConsumption", Integer.toString(csp.getDutyConsumption()));
        root.appendChild(parameters);

        CalibrationTable[] tables = csp.getCalibrationTables();
        for (int i = 0; i < tables.length; i++) {
            Element table = document.createElement("CalibrationTable");
            // Tables are numbered from 1 in the file, and loadFromFile subtracts 1 to get the
            // array index.
            table.setAttribute("number", Integer.toString(i + 1));
            for (int j = 0; j < tables[i].getSize(); j++) {
                Element item = document.createElement("Item");
                item.setAttribute("code", Integer.toString(tables[i].getCode(j)));
                item.setAttribute("value", Integer.toString(tables[i].getValue(j)));
                table.appendChild(item);
            }
            root.appendChild(table);
        }

        Element profile = document.createElement("TemperatureProfile");
        for (int i = 0; i < TemperatureProfile.PAGE_COUNT; i++) {
            Element page = document.createElement("Page");
            page.setAttribute("number", Integer.toString(i));
            StringBuilder hex = new StringBuilder();
            for (char c : temperatureProfile.getPage(i).toCharArray()) {
                // Masking with 0xFF keeps one byte per char, so char 0xC8 becomes "C8" and a full
                // 64-char page becomes 128 hex digits; an empty, unread page gives an empty Page
                // element.
                hex.append(String.format("%02X", c & 0xFF));
            }
            page.setTextContent(hex.toString());
            profile.appendChild(page);
        }
        root.appendChild(profile);

        try {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            // Indenting adds whitespace around elements, which is why loadFromFile trims the page
            // text before checking its length.
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.transform(new DOMSource(document), new StreamResult(file));
        } catch (TransformerException exc) {
            // Wrapped so that callers handle a single checked exception type for write failures.
            throw new IOException(exc);
        }
        return true;
    }

    /**
     * Reads a file written by saveToFile. NOT_VALID_FILE when it is no vehicle profile or a number
     * in it does not parse; TEMP_PROFILE_ERROR when a temperature page is not 64 bytes of hex. On
     * either error this configuration is left as it was.
     */
    public LoadResult loadFromFile(File file) throws ParserConfigurationException, SAXException, IOException {
        Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
        Element root = document.getDocumentElement();
        NodeList parametersList = root.getElementsByTagName("CommonSystemParameters");
        // getElementsByTagName searches the whole tree, so the root must be VehicleProfile with
        // exactly one CommonSystemParameters element anywhere below it.
        if (!ROOT.equals(root.getTagName()) || parametersList.getLength() != 1) {
            return LoadResult.NOT_VALID_FILE;
        }

        // Filled in as a new object, so a failure part way through leaves the current parameters
        // as they were.
        CommonSystemParameters csp = new CommonSystemParameters();
        try {
            Element parameters = (Element) parametersList.item(0);
            // A missing attribute reads as an empty string, which the parse calls reject with
            // NumberFormatException; the catch below turns that into NOT_VALID_FILE.
            csp.setVehicleId(Long.parseLong(parameters.getAttribute("vehicleId")));
            csp.setRegNumber(parameters.getAttribute("regNumber"));
            csp.setCalibrationDate(parameters.getAttribute("calibrationDate"));
            csp.setApproximationBufferLength(Integer.parseInt(parameters.getAttribute("approximationBufferLength")));
            csp.setFillThreshold(Integer.parseInt(parameters.getAttribute("fillThreshold")));
            csp.setDrainThreshold(Integer.parseInt(parameters.getAttribute("drainThreshold")));
            csp.setRoughFilterLength(Integer.parseInt(parameters.getAttribute("roughFilterLength")));
            csp.setFineFilterLength(Integer.parseInt(parameters.getAttribute("fineFilterLength")));
            csp.setDutyConsumption(Integer.parseInt(parameters.getAttribute("dutyConsumption")));

            NodeList tables = root.getElementsByTagName("CalibrationTable");
            for (int i = 0; i < tables.getLength(); i++) {
                Element table = (Element) tables.item(i);
                int number = Integer.parseInt(table.getAttribute("number"));
                // A number outside 1 to the table count rejects the whole file; number="0" fails
                // here because numbering starts at 1.
                if (number < 1 || number > csp.getCalibrationTables().length) {
                    return LoadResult.NOT_VALID_FILE;
                }
                NodeList items = table.getElementsByTagName("Item");
                // Items are added in document order, and two CalibrationTable elements with the
                // same number both add to the same table.
                for (int j = 0; j < items.getLength(); j++) {
                    Element item = (Element) items.item(j);
                    csp.getCalibrationTables()[number - 1].addValue(Integer.parseInt(item.getAttribute("code")),
                            Integer.parseInt(item.getAttribute("value")));
                }
            }
        } catch (NumberFormatException exc) {
            return LoadResult.NOT_VALID_FILE;
        }

        // A page that is missing from the file, or present but empty, stays as the empty string a
        // new profile starts with.
        TemperatureProfile profile = new TemperatureProfile();
        NodeList pages = root.getElementsByTagName("Page");
        for (int i = 0; i < pages.getLength(); i++) {
            Element page = (Element) pages.item(i);
            String hex = page.getTextContent().trim();
            try {
                // The number is parsed before the empty check, so an empty page with a non-numeric
                // number still gives TEMP_PROFILE_ERROR.
                int number = Integer.parseInt(page.getAttribute("number"));
                if (hex.isEmpty()) {
                    continue;
                }
                // A filled page must have exactly 2 * PAGE_SIZE hex digits and a number from 0 to
                // PAGE_COUNT - 1; 127 digits, or number="4", is rejected.
                if (hex.length() != 2 * TemperatureProfile.PAGE_SIZE || number < 0 || number >= TemperatureProfile.PAGE_COUNT) {
                    return LoadResult.TEMP_PROFILE_ERROR;
                }
                StringBuilder data = new StringBuilder();
                for (int j = 0; j < hex.length(); j += 2) {
                    // Each pair of digits becomes one char, so "3AFF" gives chars 0x3A and 0xFF; a
                    // pair that is not hex throws and is reported as TEMP_PROFILE_ERROR.
                    data.append((char) Integer.parseInt(hex.substring(j, j + 2), 16));
                }
                profile.setPage(number, data.toString());
            } catch (NumberFormatException exc) {
                return LoadResult.TEMP_PROFILE_ERROR;
            }
        }

        // Both fields get new objects here, so references taken earlier from the getters still
        // hold the old data.
        commonSystemParameters = csp;
        temperatureProfile = profile;
        return LoadResult.NO_ERROR;
    }
}

package ru.evvalix.lls.monitor.io.codec;

import org.slf4j.Logger;

import ru.evvalix.lls.monitor.io.CRC8;
import ru.evvalix.lls.monitor.io.OperationType;
import ru.evvalix.lls.monitor.io.PageNumber;
import ru.evvalix.lls.monitor.io.messages.BasicMessage;
import ru.evvalix.lls.monitor.io.messages.GetPageAttributesMessage;
import ru.evvalix.lls.monitor.io.messages.GetSensorDataMessage;
import ru.evvalix.lls.monitor.io.messages.SetPageAttributesMessage;
import ru.evvalix.lls.monitor.io.messages.SetPageDataMessage;
import ru.evvalix.lls.monitor.io.messages.StartBootloaderMessage;
import ru.evvalix.lls.monitor.io.messages.pages.Page0DataMessage;
import ru.evvalix.lls.monitor.io.messages.pages.Page1Data;
import ru.evvalix.lls.monitor.io.messages.pages.Page1DataMessage;
import ru.evvalix.lls.monitor.io.messages.pages.Page2Data;
import ru.evvalix.lls.monitor.io.messages.pages.Page2DataMessage;
import ru.evvalix.lls.monitor.io.messages.pages.Page3Data;
import ru.evvalix.lls.monitor.io.messages.pages.Page3DataMessage;
import ru.evvalix.lls.monitor.io.messages.pages.PageData;
import ru.evvalix.lls.monitor.io.messages.pages.TempProfilePageData;
import ru.evvalix.lls.monitor.io.messages.pages.TempProfilePageDataMessage;
import ru.evvalix.lls.monitor.util.LoggerFactory;

/**
 * Collects incoming chunks in a String buffer and pulls out one response frame at a time: '>'
 * prefix, address, operation code, dataLength data chars, then a CRC char.
 */
public class ProtocolDecoder {
    public ProtocolDecoder(boolean clearBuffer) {
        this.clearBuffer = clearBuffer;
        buffer = new String();
    }
    // всегда возращаем либо null либо экземпляр класса BasicMessage
    // originBuffer-очередная порция данных
    // pageDataNumber используется только для операции SET_PAGE_DATA
    public BasicMessage decodeBuffer(String originBuffer, PageNumber pageDataNumber) {
        // Chunks are appended, so a frame split across several reads is still decoded once the
        // remainder arrives.
        buffer += originBuffer;
        // Возвращаем позицию указанного знака(байта) в указанной строке(буффере) от нулевой позиции
        int responsePrefixPosition = buffer.indexOf(BasicMessage.getResponsePrefix());
        // Needs the prefix plus two more chars to read the operation code at offset 2.
        if (responsePrefixPosition < 0 || buffer.length() < responsePrefixPosition + 3) {
            logger.info("Need more data to decode message");
            return null;
        }
        char operationTypeCh = buffer.charAt(responsePrefixPosition + 2);
        // A char widens to int, so it matches the integer map keys.
        OperationType operationType = OperationType.lookup(operationTypeCh);
        if (operationType == null) {
            logger.warn("Unknown command received " + (int) operationTypeCh);
            // Its length is unknown, so only the prefix is dropped; the next call looks for the
            // next prefix.
            buffer = buffer.substring(responsePrefixPosition + 1);
            return null;
        }
        // преобразуем операцию в длину принимаемых данных: возврат getResponseDataLength
        int dataLength = operationType.getResponseDataLength();
        // Full frame length is 4 + dataLength; for GET_LLS_DATA that is 4 + 5 = 9 chars from the
        // prefix. A dropped or decoded frame leaves the buffer from here on.
        int frameEnd = responsePrefixPosition + 4 + dataLength;

        if (buffer.length() < frameEnd) {
            logger.info("Need more data to decode message");
            return null;
        }
        // вычисляем ожидаемую контрольную сумму
        int crc = CRC8.getCrc4String(
                buffer.substring(responsePrefixPosition, responsePrefixPosition + 3) + buffer.substring(responsePrefixPosition + 3, responsePrefixPosition + 3 + dataLength));
        // The CRC covers prefix, address, operation code and data, and is compared against the
        // char right after the data.
        if (crc != buffer.charAt(responsePrefixPosition + 3 + dataLength)) {
            logger.warn("CRC error");
            // The frame is dropped, so the next call goes on right after its CRC char.
            buffer = buffer.substring(frameEnd);
            return null;
        }
        // The first data char holds either a result code or, for page replies, the page number.
        char operationResult = buffer.charAt(responsePrefixPosition + 3);
        String data = buffer.substring(responsePrefixPosition + 3, responsePrefixPosition + 3 + dataLength);
        BasicMessage message = createMessage(operationType, operationResult, pageDataNumber);
        if (message == null) {
            buffer = buffer.substring(frameEnd);
            return null;
        }
        // вызываем парсинг вставляем в message данные переданные. если нет, то ошибка
        if (!message.parseData(data)) {
            logger.warn("Parse data error");
            buffer = buffer.substring(frameEnd);
            return null;
        }

        // With clearBuffer set, any bytes after this frame are dropped; otherwise decoding resumes
        // right after its CRC char.
        if (clearBuffer) {
            buffer = new String();
        } else {
            buffer = buffer.substring(frameEnd);
        }
        return message;
    }

    /**
     * Builds the empty message for one reply, which decodeBuffer then fills; null for a reply it
     * has no parser for.
     */
    protected BasicMessage createMessage(OperationType operationType, char operationResult, PageNumber pageDataNumber) {
        BasicMessage message = null;
        switch (operationType) {
            // получение данных датчика
            case GET_LLS_DATA:
                message = new GetSensorDataMessage();
                break;
            // попытка установки атрибутов страницы получим только код ошибки
            case SET_PAGE_ATTR:
                message = new SetPageAttributesMessage();
                break;
            case GET_PAGE_ATTR:
                // The page number comes from the first data char; it may be null when that char is
                // outside 0..7.
                message = new GetPageAttributesMessage(PageNumber.lookup(operationResult));
                break;
            // установка данных страницы
            // передаем первым байтом код страницы + объект для передачи данных
            case SET_PAGE_DATA:
                PageData pageData;
                // Chooses the page layout from the caller's argument rather than from the reply; a
                // null pageDataNumber throws here.
                switch (pageDataNumber) {
                    case PAGE_1:
                        pageData = new Page1Data();
                        break;
                    case PAGE_2:
                        pageData = new Page2Data();
                        break;
                    case PAGE_3:
                        pageData = new Page3Data();
                        break;
                    case PAGE_4:
                    case PAGE_5:
                    case PAGE_6:
                    case PAGE_7:
                        pageData = new TempProfilePageData();
                        break;
                    default:
                        logger.warn("Unexpected pageDataNumber: " + pageDataNumber);
                        return null;
                }
                message = new SetPageDataMessage(pageDataNumber, pageData);
                break;
            // получение данных страницы
            case GET_PAGE_DATA:
                // A first data char outside 0..7 has no page, and no parser either.
                if (PageNumber.lookup(operationResult) == null) {
                    logger.warn("There is not any parser for page number " + (int) operationResult);
                    return null;
                }
                switch (PageNumber.lookup(operationResult)) {
                    case PAGE_0:
                        message = new Page0DataMessage();
                        break;
                    case PAGE_1:
                        message = new Page1DataMessage();
                        break;
                    case PAGE_2:
                        message = new Page2DataMessage();
                        break;
                    case PAGE_3:
                        message = new Page3DataMessage();
                        break;
                    case PAGE_4:
                    case PAGE_5:
                    case PAGE_6:
                    case PAGE_7:
                        message = new TempProfilePageDataMessage(PageNumber.lookup(operationResult));
                        break;
                    default:
                        logger.warn("There is not any parser for page number " + (int) operationResult);
                        return null;
                }
                break;
            case START_BOOTLOADER:
                message = new StartBootloaderMessage();
                break;
            default:
                logger.warn("There is not any parser for command " + operationType.getDescription());
                return null;
        }
        return message;
    }
    // очистка буфера данных
    public void clearBuffer() {
        buffer = new String();
    }

    private static final Logger logger = LoggerFactory.getLogger();
    private String buffer;
    private boolean clearBuffer;

}

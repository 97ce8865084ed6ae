package ru.evvalix.lls.monitor.handler;

import java.util.EventObject;

import ru.evvalix.lls.monitor.io.messages.BasicMessage;

/**
 * События при работе с датчиком
 */
public interface SensorListener {

    /**
     * Ошибка инициализации
     * @param evn  
     */
    void onInitError(EventObject evn);

    /**
     * Таймер запрассы вышел
     * @param evn 
     */
    void onRequestTimedOut(EventObject evn);

    /**
     * Получен входящий фрейм
     * @param evn
     * @param reply 
     */
    void onResponseReceived(EventObject evn, BasicMessage reply);
    
    /**
     * Загрузка завершена
     * @param mode
     */
    void onFirmwareUploaded(EventObject evn, int mode);
    
    /**
     * Firmware frame sent to device
     * @param evn
     * @param frameIndex index of the sent frame
     */
    void onFirmwareFrameSent(EventObject evn, int frameIndex);
}

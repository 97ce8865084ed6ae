package ru.evvalix.llsaf.monitor.io.messages;

import java.nio.charset.StandardCharsets;

import ru.evvalix.llsaf.monitor.io.messages.pages.FirmwarePageData;

/**
 * Writes page 0 anew after a firmware upload: the 13 chars of the new firmware's passport, then
 * page 0 as it was read from its char 14 on, 64 chars in all. The reply is that of page 0's write.
 */
public class SetPassportMessage extends SetPageDataMessage {

    public SetPassportMessage(String passport) {
        // ISO_8859_1 turns each char 0..255 into one byte, so FirmwarePageData writes the passport
        // back char for char. Other chars become '?'.
        super(0, new FirmwarePageData(passport.getBytes(StandardCharsets.ISO_8859_1)));
    }
}

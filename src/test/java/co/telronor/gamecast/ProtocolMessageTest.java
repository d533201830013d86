/*
 * Checks ProtocolMessage both ways: which fields toJSON writes and in what order, and how the
 * JSON-string constructor fills type, content, value and channel.
 */
package co.telronor.gamecast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProtocolMessageTest {

    @Test
    public void unsetEmptyAndFalseFieldsAreLeftOutButZeroIsSent() {
        // Zero value and channel are still written.
        assertEquals("{\"type\":\"keydown\",\"value\":0,\"channel\":0}", new ProtocolMessage("keydown", 0, 0).toJSON().toString());
        assertEquals("{\"type\":\"leave\",\"channel\":2}", new ProtocolMessage("leave", 2).toJSON().toString());
        // An empty string, a null and false are all left out, leaving only type.
        assertEquals("{\"type\":\"join\"}", new ProtocolMessage("join", "", null, false).toJSON().toString());
    }

    @Test
    public void receivedJsonFillsTheFields() {
        ProtocolMessage m = new ProtocolMessage(true, "{\"type\":\"joined\",\"content\":\"hi\",\"value\":3,\"channel\":2}");
        assertEquals("joined", m.type);
        assertEquals("hi", m.content);
        assertEquals(3, m.value);
        assertEquals(2, m.channel);
        // An absent content field gives null, not an empty string.
        assertNull(new ProtocolMessage(true, "{\"type\":\"joined\"}").content);
    }
}

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Sends the purchase text messages. The number and the text come from the MIDlet's attributes
 * SMS-Number and SMS-Text; message n says the text followed by n.
 */
public final class SmsSender {
   private GameMIDlet midlet;

   public SmsSender(GameMIDlet midlet, String path) {
      this.midlet = midlet;
   }

   // Returns true only when message n went out.
   public final boolean send(int n, boolean b) {
      MessageConnection connection = null;

      try {
         connection = (MessageConnection) Connector.open("sms://" + this.midlet.getAppProperty("SMS-Number"));
         TextMessage message = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE);
         message.setPayloadText(this.midlet.getAppProperty("SMS-Text") + n);
         connection.send(message);
         return true;
      } catch (Exception e) {
         return false;
      } finally {
         try {
            if (connection != null) {
               connection.close();
            }
         } catch (Exception e) {
         }
      }
   }
}

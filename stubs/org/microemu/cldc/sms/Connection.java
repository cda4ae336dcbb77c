// Stand-in for the phone's SMS service: the "sms" connection the emulator looks up for
// Connector.open("sms://..."). Sending costs money, so it answers unpaid: every send fails
// unless a test's own call to allowMessages has allowed that many messages.
package org.microemu.cldc.sms;

import java.io.IOException;
import java.util.Vector;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

public class Connection implements ConnectionImplementation, MessageConnection {
   private static int allowed = 0;
   /** "address text" of each message that went out, oldest first. */
   public static final Vector sent = new Vector();

   private String address;

   /** Lets the next count messages go out; only a test calls this. */
   public static synchronized void allowMessages(int count) {
      allowed = count;
   }

   public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) {
      Connection connection = new Connection();
      connection.address = name;
      return connection;
   }

   public Message newMessage(String type) {
      return new Text();
   }

   public void send(Message message) throws IOException {
      synchronized (Connection.class) {
         if (allowed <= 0) {
            throw new IOException("message not paid for");
         }
         --allowed;
         sent.addElement(address + " " + ((Text) message).text);
      }
   }

   public void close() {
   }

   private static final class Text implements TextMessage {
      String text;

      public void setPayloadText(String text) {
         this.text = text;
      }
   }
}

// Stand-in for the phone's Wireless Messaging API (JSR-120), which no registry here serves:
// only the members the game calls.
package javax.wireless.messaging;

public interface Message {
}

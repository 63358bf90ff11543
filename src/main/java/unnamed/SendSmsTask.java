/*
 * Task that sends one text message through the wireless messaging API, then loads a success page,
 * or on any error a failure page or an alert.
 */
package unnamed;

import com.jallador.m2active.M2Active;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.AlertType;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public class SendSmsTask extends Task {

    private final M2Active app;
    private String number;
    private String  successUrl;
    private String failureUrl;
    private String body;
    private int timeout;
    
    /**
     * Defaults to a 5000 timeout and no failure page, so errors end in an alert.
     */
    public SendSmsTask(M2Active app, String number, String body, String successUrl) {
        this.app = app;
        this.number = number;
        this.body = body;
        this.successUrl = successUrl;
        timeout = 5000;
    }
    
    /**
     * Overrides the timeout and sets a failure page after the basic setup.
     */
    public SendSmsTask(M2Active app, String number, String body, String successUrl, String failureUrl, int timeout) {
    	this(app, number, body, successUrl);
    	this.timeout = timeout;
    	this.failureUrl = failureUrl; 
    }

    
    public void execute() {
    	try {
    		String address = "sms://" + number;
    		if (timeout != 5000)
    			address = address + ":" + timeout;
    		
    		MessageConnection connection = (MessageConnection)Connector.open(address);
    		final TextMessage textMessage = (TextMessage)connection.newMessage(MessageConnection.TEXT_MESSAGE);
    		textMessage.setPayloadText(body);
    	
    		connection.send(textMessage);
    		
            app.loadPage(successUrl);
            Analytics.getInstance().track("createsms");
    	} catch (Exception e) {
    		Logger.log("error", "com.jallador.m2active.M2Active", 1855, "SMS: " + e.getClass().getName() + "/", e.getMessage());
            if (failureUrl != null)
            	app.loadPage(failureUrl);
            else
            	app.showAlertWithUrl(AlertType.ERROR, "SMS versturen mislukt", 5000, successUrl);    		
    	}
    }
}

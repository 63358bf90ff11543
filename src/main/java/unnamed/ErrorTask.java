package unnamed;

import com.jallador.m2active.M2Active;

/**
 * Turns a numeric error code into one client call when execute runs. Some codes show a plain error
 * message, some a fatal error, and others the client's server-error or server-problem screens; any
 * unlisted code gets a general server-problem message.
 */
public class ErrorTask extends Task {
    private int errorCode;
    private final M2Active client;

    public ErrorTask(final M2Active client, final int errorCode, final String serverName) {
        this.client = client;
        this.errorCode = errorCode;
    }

    public void execute() {
        switch (this.errorCode) {
            case 604: {
                this.client.showError("Deze content wordt niet ondersteund door jouw mobiel.");
                break;
            }
            // Codes 600 and 606 share the same fatal message.
            case 600:
            case 606: {
                this.client.showFatalError("Voor het programma is een werkende internetverbinding nodig.", true);
                break;
            }
            case 601: {
                this.client.showServerError();
                break;
            }
            // Codes 400, 404, 405 and 500 all go to showServerProblem, with no message chosen
            // here.
            case 400:
            case 404:
            case 405:
            case 500: {
                this.client.showServerProblem();
                break;
            }
            case 602: {
                this.client.showFatalError("Het programma wordt afgesloten vanwege een interne fout.", true);
                break;
            }
            case 403: {
                this.client.showFatalError("Gebruiker geblokkeerd. Neem contact op met voorbeeldnet voor meer informatie.", true);
                break;
            }
            case 605: {
                this.client.showError("HTTP has been disabled");
                break;
            }
            // Any code not listed above, including 0 or negatives, falls here.
            default: {
                this.client.showError("Probleem met de server. Onze excuses voor het ongemak.");
                break;
            }
        }
    }
}

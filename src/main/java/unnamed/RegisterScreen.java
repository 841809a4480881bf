/*
 * Collects a user name, a second and a third field for registration, checks them with
 * InputValidator and, after one or two confirmation dialogs, hands the three texts to the
 * connecting screen. The footer entry with code 2 reaches onStop, which runs the three checks in
 * order and stops at the first failure. The button codes given to the dialogs (5, 3 and 6) match
 * the cases handled in onUpdate: 5 reopens the confirm step, 3 starts the connection and 6 opens
 * the update link. pendingCode is shared by onStop and onItemChanged and goes back to 600 on
 * activation and on every field edit.
 */
package unnamed;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import com.zalvedex.client.Client;
import com.zalvedex.client.GameEngine;
import com.zalvedex.client.ImageCache;

/**
 * Screen with three validated input fields and a hint text.
 */
public class RegisterScreen extends ListScreen implements StateListener {
    
    /**
     * Fetched once in the constructor; activate reads it to report an error from an earlier
     * connection attempt.
     */
    private SyncConnection connection;
    
    /**
     * User name field
     */
    TextInput nameField;
    /**
     * Second input field, checked by InputValidator.validatePassword
     */
    TextInput passwordField;
    
    /**
     * Third input field, checked by InputValidator.validateEmail
     */
    TextInput emailField;
    
    /**
     * Result of the last validation, 600 when valid
     */
    private short pendingCode = 600;
    
    /**
     * Selector group managed by LoginScreen.updateSecretGroup
     */
    private ItemGroup secretGroup;
    
    /**
     * Creates the input fields and softkey footer
     */
    public RegisterScreen() {
        // Setup icons
        Image menuIcons = ImageCache.load("menu_icons");
        // The sheet is cut into four square frames per row, so a 64-pixel-wide sheet gives 16 by
        // 16 frames.
        int size = menuIcons.getWidth() / 4;
        Sprite menuSprite = new Sprite(menuIcons, size, size);
    
        connection = game.getConnection();
        
        // Create softkey footer
        SoftKeyBar footer = new SoftKeyBar();
        // The entry added with code 2 matches the submit case in onStop.
        footer.setTitle(TextTable.get(4), 1);
        footer.addEntry(TextTable.get(187), 2);
        footer.setCallback(this);
        setFooter(footer);
        
        ItemList items = getContainer();

        addIconText(TextTable.get(188), menuSprite, 0);
 
        int inset = Widget.INSET;
        // Half the inset goes under each input field; an inset of 6 gives a gap of 3.
        int bottomGap = inset / 2;
        // Add name field
        TextWidget item = new TextWidget(TextTable.get(27), items.percentOfWidth(100));
        item.setLayout(inset, inset, -100, -100, 2);
        items.addItem(item);
        nameField = new TextInput(TextTable.get(27), "", items.percentOfWidth(100));
        nameField.setLayout(inset, inset, -100, -100, 2);
        nameField.setLayout(-100, -100, -100, bottomGap, 4);
        nameField.setAlignment(4);
        nameField.setTooltip(TextTable.format(189,
            new String[] { Integer.toString(3),
                           Integer.toString(16) }));
        // Only the upper limit of 16 shown in the tooltip is enforced by the field itself.
        nameField.setMaxSize(16);
        nameField.setInputMode(2);
        nameField.setOwner(this);
        items.addItem(nameField);

        // Add second field
        TextWidget item2 = new TextWidget(TextTable.get(47), items.percentOfWidth(100));
        item2.setLayout(inset, inset, -100, -100, 2);
        items.addItem(item2);
        passwordField = new TextInput(TextTable.get(47), "", items.percentOfWidth(100));
        passwordField.setLayout(inset, inset, -100, -100, 2);
        passwordField.setLayout(-100, -100, -100, bottomGap, 4);
        passwordField.setAlignment(4);
        passwordField.setTooltip(TextTable.format(190, Integer.toString(7)));
        passwordField.setMaxSize(200);
        passwordField.buildMask(8);
        passwordField.setInputMode(9);
        passwordField.setOwner(this);
        items.addItem(passwordField);

        // Add third field
        TextWidget item3 = new TextWidget(TextTable.get(191), items.percentOfWidth(100));
        item3.setLayout(inset, inset, -100, -100, 2);
        items.addItem(item3);
        emailField = new TextInput(TextTable.get(192), "", items.percentOfWidth(100));
        emailField.setLayout(inset, inset, -100, -100, 2);
        emailField.setLayout(-100, -100, -100, bottomGap, 4);
        emailField.setAlignment(4);
        emailField.setTooltip(TextTable.get(192));
        emailField.setMaxSize(200);
        emailField.setInputMode(5);
        emailField.setOwner(this);
        items.addItem(emailField);

        // Hint text
        TextLayout widget = new TextLayout(TextTable.get(339),
                                                      items.percentOfWidth(100));
        items.addItem(widget);
        widget.setDefaultColor(0, 0xFF777777);
        widget.setLayout(inset, inset, -100, -100, 2);
        
        // secretGroup starts as null here and is replaced by the returned group; onItemChanged
        // later calls the same method with true.
        secretGroup = LoginScreen.updateSecretGroup(this, secretGroup, false);
    }
    
    /**
     * Implementation of StateListener.onStart
     * 
     * @param tag integer as set by the parent ledger
     */
    public void onStart(final int tag) {
        // Every tag leads back to the login choice screen.
        menu.switchScreen(menu.getLoginChoiceScreen(), 3);
    }

    /**
     * Implementation of StateListener.onUpdate
     * 
     * @param tag integer as set by the parent ledger
     */
    public void onUpdate(final int tag) {
        switch (tag) {
        case 6:
            if (!GameEngine.get().openUpdateUrl()) {
                // Shown only when the update link could not be opened.
                getFooter().beginInput(TextTable.get(123), 4);
            }
            break;
        case 3:
            game.restart();

            // The server choice is taken from the selector group only while secrets are enabled;
            // otherwise the client keeps its current server index.
            if (Client.isSecretsEnabled()) {
                Client client = Client.getInstance();
                client.setServerIndex(secretGroup.getSelectedIndex());
            }
            
            ConnectingScreen next = menu.getConnectingScreen();
            // The field texts are read at this moment, so edits made after the confirmation dialog
            // was shown are still included.
            next.setRegistration(nameField.getText(), passwordField.getText(), emailField.getText());
            menu.setScreen(next);
            break;
        case 5:
            showConfirm();
            break;
        }
    }
    
    /**
     * Implementation of StateListener.onStop
     * 
     * @param tag integer as set by the parent ledger
     */
    public void onStop(final int tag) {
        switch (tag) {
        case 2:
            // Check user name
            pendingCode = InputValidator.validateName(nameField.getText());
            // Each later check runs only while the result is still 600, so only the first failing
            // field is reported; a bad name and a bad email show just the name error.
            if (pendingCode == 600) {
                // Check password
                pendingCode = InputValidator.validatePassword(passwordField.getText());
            }
            if (pendingCode == 600) {
                // Check email
                pendingCode = InputValidator.validateEmail(emailField.getText());
            }
            boolean ready;
            if (pendingCode == 600) {
                ready = true;
            } else {
                getFooter().beginInput(ErrorInfo.describeError(pendingCode));
                ready = false;
            }
            // Is the activation code stored?
            if (ready) {
                Client client = Client.getInstance();
                // With a stored activation code the user first sees it in a dialog whose confirm
                // button carries code 5; onUpdate turns that into showConfirm, so both paths reach
                // the same confirmation.
                if (client.hasActivationCode()) {
                    Dialog d = SoftKeyBar.getInputField();
                    d.setText(TextTable.format(124, client.getActivationCode()));
                    d.setButtons(null, 0, TextTable.get(1), 5, TextTable.get(2), -102);
                    d.setButtonsEnabled(true);
                    d.setTimeout(0);
                    getFooter().enterInputMode();
                } else {
                    showConfirm();
                }
            }
            break;
        case 4:
            getFooter().beginInput(TextTable.get(195));
            break;
        }
    }
    
    /**
     * Shows the confirmation dialog
     */
    private void showConfirm() {
        Dialog d = SoftKeyBar.getInputField();
        d.setText(TextTable.get(194));
        // The confirm button carries code 3, which onUpdate treats as the start of the
        // registration; the other button carries code 4.
        d.setButtons(null, 0, TextTable.get(1), 3, TextTable.get(2), 4);
        d.setButtonsEnabled(true);
        d.setTimeout(0);
        getFooter().enterInputMode();
    }
    
    /**
     * Resets the validation result and shows a pending connection error, if any
     */
    public void activate() {
        super.activate();
        // Clears any result left from an earlier visit, so a stale validation error does not carry
        // over.
        pendingCode = 600;
        if (connection.hasError()) {
            // For error code 5 the status text is followed by text 125 with the jar size, and the
            // confirm button carries code 6, which onUpdate uses to open the update link.
            if (connection.getErrorCode() == 5) {
                Dialog d = SoftKeyBar.getInputField();
                d.setText(new StringBuffer(String.valueOf(connection.getStatusText())).append("\n\n").append(TextTable.format(125, Client.getInstance().getJarSize())).toString());
                d.setButtons(null, 0, TextTable.get(1), 6, TextTable.get(2), -102);
                d.setButtonsEnabled(true);
                d.setTimeout(0);
                getFooter().enterInputMode();
            } else {
                getFooter().beginInput(connection.getStatusText(), 4);
            }
            // Resetting the connection means the same error is shown only once.
            connection.reset();
        }
    }
    
    /**
     * Notification that an item is changed
     *
     * @param w
     */
    public void onItemChanged(final Widget w) {
        super.onItemChanged(w);
        // Any edit clears the previous result; fields other than the three inputs leave it at 600.
        pendingCode = 600;
        if (w == nameField) {
            Client client = Client.getInstance();
            String s = nameField.getText();
            // A name that toggles secrets rebuilds the selector group and reverts the name text,
            // then returns without validating or showing an error.
            if (Client.toggleSecrets(s)) {
                secretGroup = LoginScreen.updateSecretGroup(this, secretGroup, true);
                nameField.revertText(false);
                return;    
            }
            
            pendingCode = InputValidator.validateName(nameField.getText());
            
        } else if (w == passwordField) {
            pendingCode = InputValidator.validatePassword(passwordField.getText());
            
        } else if (w == emailField) {
            pendingCode = InputValidator.validateEmail(emailField.getText());
        }
        
        // Update the error display only for some screens
        if (menu.getCurrent() == this || menu.getCurrent() instanceof TextInputScreen) {
            if (pendingCode != 600) {
                getFooter().beginInput(ErrorInfo.describeError(pendingCode));
            }
        }
    }
    
}

package com.intellij.ide.focusborder;

import com.intellij.icons.AllIcons;
import com.intellij.ide.BrowserUtil;
import com.intellij.ide.IdeBundle;
import com.intellij.ide.gdpr.Consent;
import com.intellij.ide.login.LoginEnvironment;
import com.intellij.ide.login.accessibility.LoginFooter;
import com.intellij.internal.statistic.eventLog.events.FusInputEvent;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.Pair;
import com.intellij.ui.AnimatedIcon;
import com.intellij.ui.AppUIUtil;
import com.intellij.ui.JBColor;
import com.intellij.ui.SeparatorWithText;
import com.intellij.ui.components.ActionLink;
import com.intellij.ui.components.JBBox;
import com.intellij.ui.components.JBTextField;
import com.intellij.ui.scale.ScaleContext;
import com.intellij.util.Alarm;
import com.intellij.util.SVGLoader;
import com.intellij.util.concurrency.AppExecutorUtil;
import com.intellij.util.concurrency.EdtExecutorService;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.ui.GridBag;
import com.intellij.util.ui.JBDimension;
import com.intellij.util.ui.JBFont;
import com.intellij.util.ui.JBInsets;
import com.intellij.util.ui.JBUI;
import com.intellij.util.ui.UIUtil;
import com.jetbrains.auth.providers.AuthProvider;
import com.jetbrains.codeWithMe.model.ReflectionBridge;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.Function;

import javax.accessibility.AccessibleContext;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Popup;
import javax.swing.PopupFactory;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// Members of other objects are reached through ReflectionBridge by encoded ids.
public final class LoginPanel extends JPanel implements Disposable {
  private static final Logger LOG;
  private final LoginController controller;
  private LoginSession session;
  private LoginModel model;
  private final String title;
  private final Runnable onDone;
  @Nullable
  private final ConsentHandler consentHandler;
  private static final String[] ENCRYPTED_STRINGS;
  private static final String[] DECRYPTED_STRINGS;

  // Unpacks the encoded string table; entries are decrypted lazily by decrypt().
  static {
    String[] decoded = new String[39];
    int count = 0;
    String packed = "";
    int packedLength = ""
      .length();
    char chunkLength = '\r';
    int offset = -1;
    nextChunk:
    while (true) {
      int salt = 9;
      offset++;
      String chunk = packed.substring(offset, offset + chunkLength);
      int phase = -1;
      while (true) {
        int currentPhase = phase;
        char[] chars = chunk.toCharArray();
        int charCount = chars.length;
        int position = 0;
        int chunkSalt = salt;
        int decoding;
        if (charCount <= 1) {
          decoding = 0;
        }
        else {
          decoding = 1;
        }
        while (true) {
          if (decoding != 0) {
            if (charCount <= position) {
              String value = new String(chars).intern();
              switch (currentPhase) {
                case 0:
                  decoded[count++] = value;
                  if ((offset += chunkLength) < packedLength) {
                    chunkLength = packed.charAt(offset);
                    break;
                  }
                  ENCRYPTED_STRINGS = decoded;
                  DECRYPTED_STRINGS = new String[39];
                  LOG = Logger.getInstance(LoginPanel.class);
                  break nextChunk;
                default:
                  decoded[count++] = value;
                  if ((offset += chunkLength) < packedLength) {
                    chunkLength = packed.charAt(offset);
                    continue nextChunk;
                  }
                  packed = "";
                  packedLength = ""
                    .length();
                  chunkLength = '\u0006';
                  offset = -1;
                  break;
              }
              salt = 45;
              offset++;
              chunk = packed.substring(offset, offset + chunkLength);
              phase = 0;
              break;
            }
            decoding = 0;
            continue;
          }
          int mask = chunkSalt;
          char[] target = chars;
          int index = position;
          while (true) {
            char original = target[index];
            int rotation;
            switch (position % 7) {
              case 0:
                rotation = 5;
                break;
              case 1:
                rotation = 86;
                break;
              case 2:
                rotation = 26;
                break;
              case 3:
                rotation = 63;
                break;
              case 4:
                rotation = 40;
                break;
              case 5:
                rotation = 15;
                break;
              default:
                rotation = 51;
                break;
            }
            target[index] = (char)(original ^ (mask ^ rotation));
            position++;
            if (chunkSalt != 0) {
              decoding = 1;
              break;
            }
            mask = chunkSalt;
            target = chars;
            index = chunkSalt;
          }
        }
      }
    }
  }

  public LoginPanel(@NotNull LoginController controller, @NotNull Runnable onDone, byte keyHigh, @NotNull @NlsSafe int keyMid,
                    LoginMode mode, int keyLow, @NotNull @NlsSafe String title) {
    super();
    try {
      long key = (long)keyHigh << 56 | (long)keyMid << 32 >>> 8 | (long)keyLow << 40 >>> 40;
      long consentKey = key ^ 0x362b9d4dL;
      int consentKeyHigh = (int)(consentKey >>> 56);
      int consentKeyMid = (int)(consentKey << 8 >>> 32);
      int consentKeyLow = (int)(consentKey << 40 >>> 40);
      long handlerKey = key ^ 0xf639804633aL;
      int handlerKeyHigh = (int)(handlerKey >>> 56);
      int handlerKeyMid = (int)(handlerKey << 8 >>> 32);
      int handlerKeyLow = (int)(handlerKey << 40 >>> 40);
      long listenerKey = key ^ 0x371b6306e0cbL;
      long formKey = key ^ 0x5d20c67a1e76L;
      int formKeyHigh = (int)(formKey >>> 56);
      int formKeyMid = (int)(formKey << 8 >>> 32);
      int formKeyLow = (int)(formKey << 40 >>> 40);
      boolean flag = LoginState.secondaryFlag();
      this.title = title;
      this.controller = controller;
      this.onDone = onDone;
      Object source = mode;
      Consent consent;
      resolveConsent:
      {
        if (keyMid > 0) {
          if (source == (LoginMode)ReflectionBridge.field(1804033127891486231L, key).get(null)) {
            consent = null;
            break resolveConsent;
          }
          Object[] consentArgs = ReflectionBridge.args((byte)consentKeyHigh, consentKeyMid, consentKeyLow);
          Method consentMethod = ReflectionBridge.method(1869079480175720921L, key);
          try {
            source = consentMethod.invoke(null, consentArgs);
          }
          catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        }
        consent = (Consent)source;
      }
      this.consentHandler = consent != null
                            ? new ConsentHandler(consent, (byte)handlerKeyHigh, handlerKeyMid, handlerKeyLow)
                            : null;

      Object modelTarget = ReflectionBridge.field(1833652963670228387L, key).get(this);
      Object[] modelArgs = ReflectionBridge.args(new ModelListener(this), listenerKey);
      Method modelMethod = ReflectionBridge.method(1925560333553727113L, key);
      try {
        modelMethod.invoke(modelTarget, modelArgs);
      }
      catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      Object[] formArgs = ReflectionBridge.args((byte)formKeyHigh, formKeyMid, formKeyLow, mode);
      Method formMethod = ReflectionBridge.method(1804203375376994592L, key);
      try {
        formMethod.invoke(this, formArgs);
      }
      catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      setBackground(JBColor.background());

      Object[] controllerArgs = ReflectionBridge.args(new ControllerListener(this), listenerKey);
      Method controllerMethod = ReflectionBridge.method(1925560333553727113L, key);
      try {
        controllerMethod.invoke(controller, controllerArgs);
      }
      catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      if (LoginEnvironment.current() == null) {
        return;
      }
      LoginState.setSecondaryFlag(!flag);
    }
    catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  @Override
  public void dispose() {
    try {
      long key = 75427798726348L;
      long readyKey = key ^ 0x27c4c6829062L;
      long consentDisposeKey = key ^ 0x24319376476L;
      long sessionDisposeKey = key ^ 0x24319376476L;
      boolean flag = LoginState.secondaryFlag();
      LoginSession currentSession;
      disposeSession:
      {
        boolean ready;
        checkSession:
        {
          disposeConsent:
          {
            Object[] readyArgs = ReflectionBridge.args(ReflectionBridge.field(3779517947066116338L, key).get(this), readyKey);
            Method readyMethod = ReflectionBridge.method(3779008118149447529L, key);
            try {
              ready = (Boolean)readyMethod.invoke(null, readyArgs);
            }
            catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
            if (flag) {
              break checkSession;
            }
            if (!ready) {
              break disposeConsent;
            }
            Object consentTarget = ReflectionBridge.field(3779517947066116338L, key).get(this);
            Object[] consentArgs = ReflectionBridge.args(consentDisposeKey);
            Method consentMethod = ReflectionBridge.method(3750497202613010045L, key);
            try {
              consentMethod.invoke(consentTarget, consentArgs);
            }
            catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
          }
          currentSession = (LoginSession)ReflectionBridge.field(3779198679943045079L, key).get(this);
          if (flag) {
            break disposeSession;
          }
          Object[] sessionReadyArgs = ReflectionBridge.args(currentSession, readyKey);
          Method sessionReadyMethod = ReflectionBridge.method(3779008118149447529L, key);
          try {
            ready = (Boolean)sessionReadyMethod.invoke(null, sessionReadyArgs);
          }
          catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        }
        if (!ready) {
          return;
        }
        currentSession = (LoginSession)ReflectionBridge.field(3779198679943045079L, key).get(this);
      }
      Object[] disposeArgs = ReflectionBridge.args(sessionDisposeKey);
      Method disposeMethod = ReflectionBridge.method(3749713247373607466L, key);
      try {
        disposeMethod.invoke(currentSession, disposeArgs);
      }
      catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    }
    catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  private void buildForm(byte keyHigh, int keyMid, int keyLow, LoginMode mode) {
    try {
      long key = (long)keyHigh << 56 | (long)keyMid << 32 >>> 8 | (long)keyLow << 40 >>> 40;
      long actionBarKey = key ^ 0x40104d1e0eb3L;
      long titleKey = key ^ 0x2cee25f3d44L;
      long eventKey = key ^ 0x40263edd1070L;
      long firstPanelKey = key ^ 0x3234fffda36bL;
      int firstPanelKeyHigh = (int)(firstPanelKey >>> 56);
      int firstPanelKeyMid = (int)(firstPanelKey << 8 >>> 32);
      int firstPanelKeyLow = (int)(firstPanelKey << 40 >>> 40);
      long secondPanelKey = key ^ 0x755f6d57c4e9L;
      long thirdPanelKey = key ^ 0x75fbbdacfa0aL;
      long cardKey = key ^ 0x58c17af34b6cL;
      int cardKeyHigh = (int)(cardKey >>> 56);
      int cardKeyMid = (int)(cardKey << 8 >>> 32);
      int cardKeyLow = (int)(cardKey << 40 >>> 40);
      long listenerKey = key ^ 0x6a3ba57cfebdL;
      setLayout(new GridBagLayout());
      GridBagConstraints gc = new GridBagConstraints();
      gc.gridx = 0;
      gc.gridy = 0;
      gc.fill = GridBagConstraints.NONE;
      gc.anchor = GridBagConstraints.CENTER;
      gc.weightx = 1.0;
      gc.insets = JBInsets.emptyInsets();
      gc.fill = GridBagConstraints.HORIZONTAL;
      boolean flag = LoginState.primaryFlag();

      Object[] actionBarArgs = ReflectionBridge.args(actionBarKey);
      Method actionBarMethod = ReflectionBridge.method(538810946189239931L, key);
      JComponent top;
      try {
        top = (JComponent)actionBarMethod.invoke(this, actionBarArgs);
      }
      catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      add(top, gc);

      gc.fill = GridBagConstraints.NONE;
      Icon appIcon = AppUIUtil.loadApplicationIcon(ScaleContext.create(), 48);
      Icon successIcon = AllIcons.General.SuccessLogin;
      JLabel iconView = new JLabel();
      if (flag) {
        if (appIcon != null) {
          gc.gridy++;
          gc.insets = JBUI.insetsBottom(24);
          iconView.setIcon(appIcon);
          add(iconView, gc);
        }
        gc.gridy++;
        gc.insets = JBInsets.emptyInsets();
      }

      Object[] titleArgs = ReflectionBridge.args(titleKey, ReflectionBridge.field(538845388320354310L, key).get(this));
      Method titleMethod = ReflectionBridge.method(539280701772086764L, key);
      String titleText;
      try {
        titleText = (String)titleMethod.invoke(mode, titleArgs);
      }
      catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      JLabel label = new JLabel(titleText);

      label.setFont(JBFont.h1());

      add(label, gc);

      Object events = ReflectionBridge.field(505578016548447189L, key).get(this);
      Object[] eventArgs = ReflectionBridge.args(eventKey, (LoginStateListener)state -> {
        try {
          long stateKey = 83911474761957L;
          Icon icon = state == (LoginState)ReflectionBridge.field(5883972279219632480L, stateKey).get(null) ? successIcon : appIcon;
          iconView.setIcon(icon);
          String text = state == (LoginState)ReflectionBridge.field(5883972279219632480L, stateKey).get(null)
                        ? IdeBundle.message(decrypt(-698734170 - -(char)-15759, -698734170 - -27247, (int)stateKey),
                                            new Object[]{(String)ReflectionBridge.field(5918914190630544728L, stateKey).get(this)})
                        : titleText;
          label.setText(text);
        }
        catch (Throwable thrown) {
          throw sneakyThrow(thrown);
        }
      });
      Method eventMethod = ReflectionBridge.method(346865543104670935L, key);
      try {
        eventMethod.invoke(events, eventArgs);
      }
      catch (InvocationTargetException e) {
        throw e.getTargetException();
      }

      Object[] firstPanelArgs = ReflectionBridge.args((byte)firstPanelKeyHigh, firstPanelKeyMid, firstPanelKeyLow);
      Method firstPanelMethod = ReflectionBridge.method(538906898443090036L, key);
      JComponent firstPanel;
      try {
        firstPanel = (JComponent)firstPanelMethod.invoke(this, firstPanelArgs);
      }
      catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      Object[] secondPanelArgs = ReflectionBridge.args(secondPanelKey);
      Method secondPanelMethod = ReflectionBridge.method(539009347703039384L, key);
      JComponent secondPanel;
      try {
        secondPanel = (JComponent)secondPanelMethod.invoke(this, secondPanelArgs);
      }
      catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      Object[] thirdPanelArgs = ReflectionBridge.args(thirdPanelKey);
      Method thirdPanelMethod = ReflectionBridge.method(538466385051212574L, key);
      JComponent thirdPanel;
      try {
        thirdPanel = (JComponent)thirdPanelMethod.invoke(this, thirdPanelArgs);
      }
      catch (InvocationTargetException e) {
        throw e.getTargetException();
      }

      CardLayout layout = new CardLayout();
      JPanel inputPanel = new JPanel(layout);
      subscribeSwitcher:
      {
        switchCards:
        {
          boolean active;
          checkActive:
          {
            initialState:
            {
              inputPanel.setOpaque(false);
              inputPanel.add(((LoginState)ReflectionBridge.field(357523924635407909L, key).get(null)).name(), firstPanel);
              inputPanel.add(((LoginState)ReflectionBridge.field(357606824643259454L, key).get(null)).name(), secondPanel);
              inputPanel.add(decrypt(-43646310 - -(char)-18761, 43646310 - (char)-16980, (int)key), thirdPanel);
              Object[] cardArgs = ReflectionBridge.args(ReflectionBridge.field(505578016548447189L, key).get(this),
                                                        (byte)cardKeyHigh, cardKeyMid, cardKeyLow);
              Method cardMethod = ReflectionBridge.method(538596603040263523L, key);
              String card;
              try {
                card = (String)cardMethod.invoke(mode, cardArgs);
              }
              catch (InvocationTargetException e) {
                throw e.getTargetException();
              }
              layout.show(inputPanel, card);
              active = flag;
              if (keyLow <= 0) {
                break checkActive;
              }
              if (!active) {
                break initialState;
              }
              if (mode != (LoginMode)ReflectionBridge.field(542562390239530770L, key).get(null)) {
                break switchCards;
              }
              Object handlerTarget = ReflectionBridge.field(505578016548447189L, key).get(this);
              Object[] handlerArgs = ReflectionBridge.args(new InitialStateHandler(this), listenerKey);
              Method handlerMethod = ReflectionBridge.method(346403110215182591L, key);
              try {
                handlerMethod.invoke(handlerTarget, handlerArgs);
              }
              catch (InvocationTargetException e) {
                throw e.getTargetException();
              }
            }
            active = flag;
          }
          if (active) {
            break subscribeSwitcher;
          }
        }
        CardSwitcher switcher = new CardSwitcher(this, layout, inputPanel);
        Object switcherTarget = ReflectionBridge.field(505578016548447189L, key).get(this);
        Object[] switcherArgs = ReflectionBridge.args(switcher, listenerKey);
        Method switcherMethod = ReflectionBridge.method(346403110215182591L, key);
        try {
          switcherMethod.invoke(switcherTarget, switcherArgs);
        }
        catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
        Object changeTarget = ReflectionBridge.field(505578016548447189L, key).get(this);
        Object[] changeArgs = ReflectionBridge.args(eventKey, switcher);
        Method changeMethod = ReflectionBridge.method(346865543104670935L, key);
        try {
          changeMethod.invoke(changeTarget, changeArgs);
        }
        catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }

      gc.gridy++;
      gc.fill = GridBagConstraints.BOTH;
      gc.weighty = 1.0;
      add(inputPanel, gc);
    }
    catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  private JComponent createActionBar(long key) {
    try {
      long listenerKey = key ^ 0x2a2be862f00eL;
      JBBox box = JBBox.createHorizontalBox();
      box.setMinimumSize(new Dimension(0, 75));
      box.setPreferredSize(new Dimension(0, 75));
      box.setOpaque(false);

      ActionLink gatewayLink = new ActionLink(IdeBundle.message(decrypt(-1334292600 - -26715, 1334292600 - 19986, (int)key),
                                                                new Object[0]), event -> {
        try {
          long cancelKey = 3967342908208L;
          long activeKey = cancelKey ^ 0x60c699b4359eL;
          long stopKey = cancelKey ^ 0x45414601c18aL;
          boolean flag = LoginState.secondaryFlag();
          LoginSession current;
          cancel:
          {
            current = (LoginSession)ReflectionBridge.field(-7958372710061966805L, cancelKey).get(this);
            if (flag) {
              break cancel;
            }
            Object[] activeArgs = ReflectionBridge.args(current, activeKey);
            Method activeMethod = ReflectionBridge.method(-7958426932412163435L, cancelKey);
            boolean active;
            try {
              active = (Boolean)activeMethod.invoke(null, activeArgs);
            }
            catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
            if (!active) {
              return;
            }
            current = (LoginSession)ReflectionBridge.field(-7958372710061966805L, cancelKey).get(this);
          }
          Object[] stopArgs = ReflectionBridge.args(stopKey);
          Method stopMethod = ReflectionBridge.method(-7929168413175224362L, cancelKey);
          try {
            stopMethod.invoke(current, stopArgs);
          }
          catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        }
        catch (Throwable thrown) {
          throw sneakyThrow(thrown);
        }
      });
      gatewayLink.setVisible(false);
      gatewayLink.setBorder(JBUI.Borders.empty(12));
      gatewayLink.setAlignmentX(LEFT_ALIGNMENT);
      gatewayLink.setAlignmentY(TOP_ALIGNMENT);

      Object stateTarget = ReflectionBridge.field(700147664209309030L, key).get(this);
      Object[] stateArgs = ReflectionBridge.args(new LinkListener(this, gatewayLink), listenerKey);
      Method stateMethod = ReflectionBridge.method(756019639647561292L, key);
      try {
        stateMethod.invoke(stateTarget, stateArgs);
      }
      catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      box.add(gatewayLink);
      return box;
    }
    catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  private JComponent createButtonPanel(long key) {
    try {
      long buttonKey = key ^ 0x5d09a914e538L;
      long footerKey = key ^ 0x1fbac493fdd8L;
      JPanel panel = new JPanel(new GridBagLayout());
      int flag = LoginState.primaryFlag() ? 1 : 0;
      panel.setOpaque(false);
      GridBagConstraints c = new GridBagConstraints();
      c.gridx = 0;
      c.gridy = 0;
      c.fill = GridBagConstraints.NONE;
      c.anchor = GridBagConstraints.CENTER;
      c.weightx = 1.0;
      c.insets = JBUI.insetsTop(22);

      int messageId;
      placeButton:
      {
        consentPlaced:
        {
          JPanel strutTarget;
          addStrut:
          {
            consentMissing:
            {
              strutTarget = this;
              if (flag == 0) {
                break addStrut;
              }
              if ((ConsentHandler)ReflectionBridge.field(-4354838261458889363L, key).get(strutTarget) == null) {
                break consentMissing;
              }
              panel.add((ConsentHandler)ReflectionBridge.field(-4354838261458889363L, key).get(this), c);
              messageId = flag;
              if (key >= 0L) {
                if (messageId == 0) {
                  break consentMissing;
                }
                break consentPlaced;
              }
              break placeButton;
            }
            strutTarget = panel;
          }
          strutTarget.add(Box.createVerticalStrut(40), c);
        }
        c.gridy++;
        messageId = -1875742770 + -(char)-3564;
        c.insets = JBUI.insetsTop(26);
      }

      Object[] buttonArgs = ReflectionBridge.args(IdeBundle.message(decrypt(messageId, 1875873840 - (char)-8185, (int)key), new Object[0]),
                                                  (ActionListener)event -> {
        try {
          long doneKey = 52635539490476L;
          Object[] doneArgs = ReflectionBridge.args(doneKey ^ 0x5d0b5fa9be6eL);
          Method doneMethod = ReflectionBridge.method(4928180043030593336L, doneKey);
          try {
            doneMethod.invoke(this, doneArgs);
          }
          catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        }
        catch (Throwable thrown) {
          throw sneakyThrow(thrown);
        }
      }, buttonKey);
      Method buttonMethod = ReflectionBridge.method(-4354728896160440400L, key);
      JButton button;
      try {
        button = (JButton)buttonMethod.invoke(null, buttonArgs);
      }
      catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      button.setPreferredSize(new JBDimension(121, 38));
      button.setMinimumSize(new JBDimension(121, 38));
      panel.add(button, c);

      c.gridy++;
      c.weighty = 1.0;
      c.insets = JBInsets.emptyInsets();
      panel.add(Box.createGlue(), c);

      c.gridy++;
      c.weighty = 0.0;
      c.anchor = GridBagConstraints.WEST;
      c.insets = JBUI.insets(0, 20, 20, 0);
      LoginFooter footer = new LoginFooter(footerKey, (LoginController)ReflectionBridge.field(-4328704880709851332L, key).get(this));
      footer.setOpaque(false);
      panel.add(footer, c);

      return panel;
    }
    catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  void refreshVisibility(long key) {
    try {
      long consentKey = key ^ 0x5d8fe1dfe682L;
      boolean flag = LoginState.primaryFlag();
      LoginPanel owner;
      runCallback:
      {
        consent:
        {
          owner = this;
          if (!flag) {
            break runCallback;
          }
          if ((ConsentHandler)ReflectionBridge.field(-432166994357015299L, key).get(owner) == null) {
            break consent;
          }
          Object handler = ReflectionBridge.field(-432166994357015299L, key).get(this);
          Object[] handlerArgs = ReflectionBridge.args(consentKey);
          Method handlerMethod = ReflectionBridge.method(-431857823647741738L, key);
          try {
            handlerMethod.invoke(handler, handlerArgs);
          }
          catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        }
        owner = this;
      }
      ((Runnable)ReflectionBridge.field(-430560043422629341L, key).get(owner)).run();
    }
    catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  private JComponent createEmailPanel(long key) {
    try {
      long buttonKey = key ^ 0x5dad79efdbdbL;
      long listenerKey = key ^ 0x1fc018d004b7L;
      JPanel panel = new JPanel(new GridBagLayout());
      panel.setOpaque(false);
      GridBag bag = new GridBag()
        .setDefaultAnchor(GridBagConstraints.CENTER)
        .setDefaultFill(GridBagConstraints.BOTH)
        .setDefaultWeightX(1.0)
        .setDefaultInsets(JBInsets.emptyInsets());

      JEditorPane editorPane = new JEditorPane();
      editorPane.setEditable(false);
      editorPane.setContentType(decrypt(1086963510 + (char)-31710, -1086963510 + -(char)-16832, (int)key));
      editorPane.setOpaque(false);

      editorPane.addHyperlinkListener(new HyperlinkHandler(this, editorPane));

      editorPane.setAlignmentX(CENTER_ALIGNMENT);
      JBTextField emailField = new JBTextField();
      Object[] fieldArgs = ReflectionBridge.args(emailField);
      Method fieldMethod = ReflectionBridge.method(-183988580175856546L, key);
      try {
        fieldMethod.invoke(null, fieldArgs);
      }
      catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      emailField.setAlignmentX(CENTER_ALIGNMENT);
      emailField.getEmptyText()
        .setText(IdeBundle.message(decrypt(1086963510 + (char)-31703, 1086963510 + (char)-16893, (int)key), new Object[0]));
      emailField.setOpaque(false);
      emailField.addKeyListener(new KeyInputHandler(this, emailField));
      emailField.getDocument().addDocumentListener(new DocumentChangeListener(this, emailField));
      Object[] buttonArgs = ReflectionBridge.args(IdeBundle.message(decrypt(1086963510 + (char)-31704, 1086963510 + (char)-20519, (int)key),
                                                                    new Object[0]), (ActionListener)event -> {
        try {
          long submitKey = 119138008088553L;
          Object[] submitArgs = ReflectionBridge.args(submitKey ^ 0x2c0eba517463L, emailField);
          Method submitMethod = ReflectionBridge.method(-4818470569933338780L, submitKey);
          try {
            submitMethod.invoke(this, submitArgs);
          }
          catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        }
        catch (Throwable thrown) {
          throw sneakyThrow(thrown);
        }
      }, buttonKey);
      Method buttonMethod = ReflectionBridge.method(-183550817649729197L, key);
      JButton signInButton;
      try {
        signInButton = (JButton)buttonMethod.invoke(null, buttonArgs);
      }
      catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      signInButton.setPreferredSize(new JBDimension(121, 38));
      signInButton.setMinimumSize(new JBDimension(121, 38));

      Object statusTarget = ReflectionBridge.field(-212133740121351713L, key).get(this);
      Object[] submitListenerArgs = ReflectionBridge.args(new SubmitListener(this, editorPane, emailField, signInButton), listenerKey);
      Method statusMethod = ReflectionBridge.method(-88701792202026251L, key);
      try {
        statusMethod.invoke(statusTarget, submitListenerArgs);
      }
      catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      Object errorTarget = ReflectionBridge.field(-212133740121351713L, key).get(this);
      Object[] errorArgs = ReflectionBridge.args(new FieldChangeListener(this, emailField), listenerKey);
      Method errorMethod = ReflectionBridge.method(-88701792202026251L, key);
      try {
        errorMethod.invoke(errorTarget, errorArgs);
      }
      catch (InvocationTargetException e) {
        throw e.getTargetException();
      }

      panel.add(editorPane, bag.nextLine().next().insets(20, 120, 0, 120));
      panel.add(emailField, bag.nextLine().next().insets(22, 150, 0, 150));
      panel.add(signInButton, bag.nextLine().next().insetTop(25).fillCellNone().weightx(0.0));
      panel.add(Box.createVerticalGlue(), bag.nextLine().next().weighty(1.0));

      return panel;
    }
    catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  private void submitText(long key, JTextComponent component) {
    try {
      long activeKey = key ^ 0x230961536d24L;
      long errorKey = key ^ 0x380edb85ab5dL;
      long authorizeKey = key ^ 0xbc471f9017eL;
      int authorizeKeyHigh = (int)(authorizeKey >>> 56);
      int authorizeKeyMid = (int)(authorizeKey << 8 >>> 32);
      int authorizeKeyLow = (int)(authorizeKey << 40 >>> 40);
      long stateKey = key ^ 0x1a246ed235bL;
      long transitionKey = key ^ 0x42d12f7e4e54L;
      boolean flag = LoginState.primaryFlag();
      LoginSession current;
      authorize:
      {
        checkSession:
        {
          current = (LoginSession)ReflectionBridge.field(-3948410162268560751L, key).get(this);
          if (!flag) {
            break authorize;
          }
          Object[] activeArgs = ReflectionBridge.args(current, activeKey);
          Method activeMethod = ReflectionBridge.method(-3947476468056161745L, key);
          boolean active;
          try {
            active = (Boolean)activeMethod.invoke(null, activeArgs);
          }
          catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
          if (active) {
            break checkSession;
          }
          Object[] errorArgs = ReflectionBridge.args(component,
                                                     IdeBundle.message(decrypt(-1089978120 - -13934, -1089978120 - 6332, (int)key), new Object[0]),
                                                     errorKey);
          Method errorMethod = ReflectionBridge.method(-3948485454099021427L, key);
          try {
            errorMethod.invoke(null, errorArgs);
            return;
          }
          catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        }
        current = (LoginSession)ReflectionBridge.field(-3948410162268560751L, key).get(this);
      }
      Object[] authorizeArgs = ReflectionBridge.args((byte)authorizeKeyHigh, authorizeKeyMid, component.getText().trim(), authorizeKeyLow);
      Method authorizeMethod = ReflectionBridge.method(-3948309310302666400L, key);
      try {
        authorizeMethod.invoke(current, authorizeArgs);
      }
      catch (InvocationTargetException e) {
        throw e.getTargetException();
      }

      Object[] stateArgs = ReflectionBridge.args(stateKey);
      Method stateMethod = ReflectionBridge.method(-3890207735281390392L, key);
      Object stateHolder;
      try {
        stateHolder = stateMethod.invoke(null, stateArgs);
      }
      catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      Object[] transitionArgs = ReflectionBridge.args(transitionKey);
      Method transitionMethod = ReflectionBridge.method(-3948368847361429908L, key);
      try {
        transitionMethod.invoke(stateHolder, transitionArgs);
      }
      catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    }
    catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  private static void setClientProperties(JComponent component, @Nls @Nullable String message, long key) {
    boolean flag = LoginState.primaryFlag();
    String statusKey = decrypt(1687001970 + 16584, 1687001970 + 9566, (int)key);
    String status = message;
    if (flag) {
      status = status != null ? decrypt(1687001970 + 16579, 1687001970 - 196, (int)key) : null;
    }
    component.putClientProperty(statusKey, status);
    component.putClientProperty(decrypt(1687001970 + 16578, -1687001970 - 3161, (int)key), message);
  }

  private JComponent createFooter(byte keyHigh, int keyMid, int keyLow) {
    try {
      long key = (long)keyHigh << 56 | (long)keyMid << 32 >>> 8 | (long)keyLow << 40 >>> 40;
      long buttonsKey = key ^ 0x54ada569728eL;
      int buttonsKeyHigh = (int)(buttonsKey >>> 56);
      int buttonsKeyMid = (int)(buttonsKey << 8 >>> 32);
      int buttonsKeyLow = (int)(buttonsKey << 40 >>> 40);
      long listenerKey = key ^ 0x580f5a815dd6L;
      JPanel panel = new JPanel(new GridBagLayout());
      panel.setOpaque(false);
      GridBag bag = new GridBag().setDefaultAnchor(GridBagConstraints.CENTER)
        .setDefaultFill(GridBagConstraints.NONE)
        .setDefaultWeightX(0, 1.0)
        .setDefaultWeightX(1, 0.0)
        .setDefaultWeightX(2, 1.0)
        .setDefaultWeightY(0.0);

      Object[] buttonsArgs = ReflectionBridge.args((byte)buttonsKeyHigh, buttonsKeyMid, buttonsKeyLow);
      Method buttonsMethod = ReflectionBridge.method(-6624639923155084288L, key);
      JComponent buttons;
      try {
        buttons = (JComponent)buttonsMethod.invoke(this, buttonsArgs);
      }
      catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      JLabel hint = new JLabel(IdeBundle.message(decrypt(43777380 - (char)-7372, -43777380 - -(char)-5150, (int)key), new Object[0]));

      hint.setForeground((Color)ReflectionBridge.field(-6624669369152216852L, key).get(null));

      ActionLink helpLink = new ActionLink(IdeBundle.message(decrypt(43777380 - (char)-7373, 43777380 - (char)-14804, (int)key),
                                                             new Object[0]), event -> {
        try {
          long executorKey = 84246768194713L;
          ExecutorService executor = AppExecutorUtil.getAppExecutorService();
          Object[] taskArgs = ReflectionBridge.args((Runnable)() -> {
            try {
              long urlKey = 109822522337617L;
              long urlArgKey = urlKey ^ 0x7f9fccde0e84L;
              try {
                Object[] urlArgs = ReflectionBridge.args(urlArgKey);
                Method urlMethod = ReflectionBridge.method(-6278342606721147593L, urlKey);
                String url;
                try {
                  url = (String)urlMethod.invoke(null, urlArgs);
                }
                catch (InvocationTargetException e) {
                  throw e.getTargetException();
                }
                BrowserUtil.browse(url);
              }
              catch (IOException e) {
                ((Logger)ReflectionBridge.field(-6082603289610790646L, urlKey).get(null))
                  .error(decrypt(-208532370 + -(char)-2366, -208532370 + -(char)-18975, (int)urlKey), e);
              }
            }
            catch (Throwable thrown) {
              throw sneakyThrow(thrown);
            }
          });
          Method executeMethod = ReflectionBridge.method(1572638907678920472L, executorKey);
          try {
            executeMethod.invoke(executor, taskArgs);
          }
          catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        }
        catch (Throwable thrown) {
          throw sneakyThrow(thrown);
        }
      });
      ActionLink troubleshootingLink = new ActionLink(IdeBundle.message(decrypt(43777380 - (char)-7378, -43777380 - -(char)-5319, (int)key),
                                                                        new Object[0]),
                                                      event -> BrowserUtil.browse(decrypt(123467940 + 27443, -123467940 - 9601,
                                                                                          (int)116277526126379L)));
      JLabel progressLabel = new JLabel(IdeBundle.message(decrypt(43777380 - (char)-7379, -43777380 - -(char)-17537, (int)key),
                                                          new Object[0]), AnimatedIcon.Default.INSTANCE, JLabel.LEADING);
      ActionLink cancelLink = new ActionLink(IdeBundle.message(decrypt(43777380 - (char)-7376, 43777380 - (char)-4186, (int)key),
                                                               new Object[0]), event -> {
        try {
          long cancelKey = 61817793463209L;
          long activeKey = cancelKey ^ 0x5b64323a6507L;
          long stopKey = cancelKey ^ 0x7ee3ed8f9113L;
          long stateKey = cancelKey ^ 0x79cf15842b78L;
          long resetKey = cancelKey ^ 0x5bff6b15e5f2L;
          long commandKey = cancelKey ^ 0x333e0618814eL;
          int commandKeyHigh = (int)(commandKey >>> 56);
          int commandKeyMid = (int)(commandKey << 8 >>> 32);
          int commandKeyLow = (int)(commandKey << 40 >>> 40);
          boolean flag = LoginState.primaryFlag();
          LoginPanel owner;
          emitCommand:
          {
            cancelSession:
            {
              owner = this;
              if (!flag) {
                break emitCommand;
              }
              Object[] activeArgs = ReflectionBridge.args(ReflectionBridge.field(-4533164203771552361L, cancelKey).get(owner), activeKey);
              Method activeMethod = ReflectionBridge.method(-4533779587567089140L, cancelKey);
              boolean active;
              try {
                active = (Boolean)activeMethod.invoke(null, activeArgs);
              }
              catch (InvocationTargetException e) {
                throw e.getTargetException();
              }
              if (!active) {
                break cancelSession;
              }
              Object current = ReflectionBridge.field(-4533164203771552361L, cancelKey).get(this);
              Object[] stopArgs = ReflectionBridge.args(stopKey);
              Method stopMethod = ReflectionBridge.method(-4510058204836607208L, cancelKey);
              try {
                stopMethod.invoke(current, stopArgs);
              }
              catch (InvocationTargetException e) {
                throw e.getTargetException();
              }
            }
            Object[] stateArgs = ReflectionBridge.args(stateKey);
            Method stateMethod = ReflectionBridge.method(-4458479241977502485L, cancelKey);
            Object stateHolder;
            try {
              stateHolder = stateMethod.invoke(null, stateArgs);
            }
            catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
            Object[] resetArgs = ReflectionBridge.args(resetKey);
            Method resetMethod = ReflectionBridge.method(-4457730398537093548L, cancelKey);
            try {
              resetMethod.invoke(stateHolder, resetArgs);
              owner = this;
            }
            catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
          }
          Object input = ReflectionBridge.field(-4533382162927704633L, cancelKey).get(owner);
          Object[] commandArgs = ReflectionBridge.args(true, (byte)commandKeyHigh, commandKeyMid, commandKeyLow, null);
          Method commandMethod = ReflectionBridge.method(-4497435297339452393L, cancelKey);
          try {
            commandMethod.invoke(input, commandArgs);
          }
          catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        }
        catch (Throwable thrown) {
          throw sneakyThrow(thrown);
        }
      });
      JBBox progressBox = JBBox.createHorizontalBox();
      progressBox.add(progressLabel);
      progressBox.add(Box.createHorizontalStrut(5));
      progressBox.add(cancelLink);
      progressBox.setVisible(false);
      Object stateTarget = ReflectionBridge.field(-6598021170675564354L, key).get(this);
      Object[] expandArgs = ReflectionBridge.args(new ExpandListener(this, progressBox), listenerKey);
      Method expandMethod = ReflectionBridge.method(-6366513173921870956L, key);
      try {
        expandMethod.invoke(stateTarget, expandArgs);
      }
      catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      JBBox hintBox = JBBox.createHorizontalBox();
      hintBox.add(hint);
      hintBox.add(Box.createHorizontalStrut(5));
      hintBox.add(helpLink);
      hintBox.setBorder(JBUI.Borders.empty());
      panel.add(Box.createHorizontalGlue(), bag.nextLine().next());
      panel.add(buttons, bag.next().insets(JBUI.insetsTop(32)));
      panel.add(Box.createHorizontalGlue(), bag.next());
      panel.add(hintBox, bag.nextLine().next().coverLine(3).insetTop(22));
      panel.add(progressBox, bag.nextLine().next().coverLine(3).insetTop(25));
      panel.add(Box.createVerticalGlue(), bag.nextLine().next().coverLine(3).weighty(1.0));
      panel.add(troubleshootingLink, bag.nextLine().next().coverLine(3).insetBottom(16));
      return panel;
    }
    catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  private static boolean isReady(LoginResource resource, long key) {
    try {
      long readyKey = key ^ 0x21d3683756ceL;
      boolean flag = LoginState.secondaryFlag();
      boolean ready;
      check:
      {
        if (!flag) {
          if (resource == null) {
            break check;
          }
        }
        Object[] readyArgs = ReflectionBridge.args(readyKey);
        Method readyMethod = ReflectionBridge.method(-6349583796706662500L, key);
        try {
          ready = (Boolean)readyMethod.invoke(resource, readyArgs);
        }
        catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
        if (flag) {
          return ready;
        }
        if (!ready) {
          return true;
        }
      }
      ready = false;
      return ready;
    }
    catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  @NotNull
  private JComponent createButtons(byte keyHigh, int keyMid, int keyLow) {
    try {
      long key = (long)keyHigh << 56 | (long)keyMid << 32 >>> 8 | (long)keyLow << 40 >>> 40;
      long buttonKey = key ^ 0x4ecf9ed7f034L;
      long providersKey = key ^ 0x4fa1cca62886L;
      JPanel buttonsPanel = new JPanel(new GridBagLayout());
      buttonsPanel.setOpaque(false);
      buttonsPanel.setBorder(JBUI.Borders.empty());

      GridBag bag = new GridBag()
        .setDefaultWeightX(1.0)
        .setDefaultFill(GridBagConstraints.HORIZONTAL)
        .setDefaultPaddingX(0)
        .setDefaultInsets(JBUI.emptyInsets());

      Object[] buttonArgs = ReflectionBridge.args(IdeBundle.message(decrypt(-1477289970 - -4269, -1477289970 - 18404, (int)key),
                                                                    new Object[0]), (ActionListener)event -> {
        try {
          long actionKey = 91858108844016L;
          Object[] actionArgs = ReflectionBridge.args(null, event, actionKey ^ 0x731c2896db7L);
          Method actionMethod = ReflectionBridge.method(-8847348502378204338L, actionKey);
          try {
            actionMethod.invoke(this, actionArgs);
          }
          catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        }
        catch (Throwable thrown) {
          throw sneakyThrow(thrown);
        }
      }, buttonKey);
      Method buttonMethod = ReflectionBridge.method(-2982237402216969540L, key);
      JButton browser;
      try {
        browser = (JButton)buttonMethod.invoke(null, buttonArgs);
      }
      catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      browser.setPreferredSize(new JBDimension(230, 38));
      browser.setMinimumSize(new JBDimension(230, 38));
      buttonsPanel.add(browser, bag.nextLine().next());

      Object[] providersArgs = ReflectionBridge.args(providersKey, (Consumer<List>)providers -> {
        try {
          long listKey = 13966183597275L;
          long separatorKey = listKey ^ 0x67de16bc1a26L;
          long boxKey = listKey ^ 0x1b943a597f25L;
          Object[] emptyArgs = ReflectionBridge.noArgs();
          Method emptyMethod = ReflectionBridge.method(-8824351564174869037L, listKey);
          boolean empty;
          try {
            empty = (Boolean)emptyMethod.invoke(providers, emptyArgs);
          }
          catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
          if (!empty) {
            Object[] separatorArgs = ReflectionBridge.args(separatorKey);
            Method separatorMethod = ReflectionBridge.method(-8762189208676040157L, listKey);
            JComponent separator;
            try {
              separator = (JComponent)separatorMethod.invoke(null, separatorArgs);
            }
            catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
            buttonsPanel.add(separator, bag.nextLine().next().insets(5, 0, 5, 0));
            Object[] boxArgs = ReflectionBridge.args(boxKey);
            Method boxMethod = ReflectionBridge.method(-8762169180121758046L, listKey);
            JBBox providerBox;
            try {
              providerBox = (JBBox)boxMethod.invoke(null, boxArgs);
            }
            catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
            providers.forEach((Consumer<Pair>)pair -> {
              try {
                long iconKey = 23668113302699L;
                long iconArgKey = iconKey ^ 0x511874971ba0L;
                boolean flag = LoginState.secondaryFlag();
                if (flag) {
                  return;
                }
                if (providerBox.getComponentCount() > 0) {
                  providerBox.add(Box.createHorizontalGlue());
                }
                Object[] iconArgs = ReflectionBridge.args((AuthProvider)pair.first, iconArgKey, (Image)pair.second);
                Method iconMethod = ReflectionBridge.method(7380497217274091458L, iconKey);
                JComponent iconButton;
                try {
                  iconButton = (JComponent)iconMethod.invoke(this, iconArgs);
                }
                catch (InvocationTargetException e) {
                  throw e.getTargetException();
                }
                providerBox.add(iconButton);
              }
              catch (Throwable thrown) {
                throw sneakyThrow(thrown);
              }
            });
            buttonsPanel.add(providerBox, bag.nextLine().next());
            revalidate();
          }
        }
        catch (Throwable thrown) {
          throw sneakyThrow(thrown);
        }
      });
      Method providersMethod = ReflectionBridge.method(-2982196304944378631L, key);
      try {
        providersMethod.invoke(this, providersArgs);
      }
      catch (InvocationTargetException e) {
        throw e.getTargetException();
      }

      return buttonsPanel;
    }
    catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  @NotNull
  private static JBBox createBox(long key) {
    return new ProviderBox(0);
  }

  private JComponent createIconButton(AuthProvider provider, long key, Image image) {
    try {
      long nameKey = key ^ 0x1ebd4f5669ddL;
      int nameKeyHigh = (int)(nameKey >>> 56);
      int nameKeyMid = (int)(nameKey << 8 >>> 32);
      int nameKeyLow = (int)(nameKey << 40 >>> 40);
      JButton button = new FocusBorderButton(this);
      AccessibleContext accessibleContext = button.getAccessibleContext();
      Object[] nameArgs = ReflectionBridge.args((byte)nameKeyHigh, nameKeyMid, nameKeyLow);
      Method nameMethod = ReflectionBridge.method(9064928819885539193L, key);
      String name;
      try {
        name = (String)nameMethod.invoke(provider, nameArgs);
      }
      catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      accessibleContext.setAccessibleName(name);
      Icon icon;
      if (image != null) {
        icon = new ImageIcon(image);
      }
      else {
        // Fallback when the provider icon could not be loaded
        icon = AllIcons.General.NotificationWarning;
      }
      button.setIcon(icon);
      button.setOpaque(false);
      button.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
      button.setContentAreaFilled(false);
      button.addActionListener(event -> {
        try {
          long actionKey = 83912882013715L;
          Object[] actionArgs = ReflectionBridge.args(provider, event, actionKey ^ 0x18ebdefdac54L);
          Method actionMethod = ReflectionBridge.method(4959862539805356717L, actionKey);
          try {
            actionMethod.invoke(this, actionArgs);
          }
          catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        }
        catch (Throwable thrown) {
          throw sneakyThrow(thrown);
        }
      });

      Dimension preferredSize = button.getPreferredSize();
      preferredSize.width = 30;
      button.setPreferredSize(preferredSize);
      return button;
    }
    catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  private void loadProviders(long key, Consumer consumer) {
    try {
      long requestKey = key ^ 0x1cacef702ca8L;
      Object service = ReflectionBridge.field(-115116945083262282L, key).get(this);
      Object[] requestArgs = ReflectionBridge.args(requestKey);
      Method requestMethod = ReflectionBridge.method(-136011550635488624L, key);
      Object request;
      try {
        request = requestMethod.invoke(service, requestArgs);
      }
      catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      Object[] timeoutArgs = ReflectionBridge.args(5000L, TimeUnit.MILLISECONDS);
      Method timeoutMethod = ReflectionBridge.method(-135916625002656741L, key);
      Object limited;
      try {
        limited = timeoutMethod.invoke(request, timeoutArgs);
      }
      catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      Object[] fallbackArgs = ReflectionBridge.args((Function<Throwable, List>)error -> {
        try {
          long fallbackKey = 134646891511767L;
          Object[] emptyArgs = ReflectionBridge.noArgs();
          Method emptyMethod = ReflectionBridge.method(9103732687473144064L, fallbackKey);
          try {
            return (List)emptyMethod.invoke(null, emptyArgs);
          }
          catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        }
        catch (Throwable thrown) {
          throw sneakyThrow(thrown);
        }
      });
      Method fallbackMethod = ReflectionBridge.method(-135850380366739804L, key);
      Object withFallback;
      try {
        withFallback = fallbackMethod.invoke(limited, fallbackArgs);
      }
      catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      Object[] mapArgs = ReflectionBridge.args((Function<List, List>)providers -> ContainerUtil.map(providers,
        provider -> toIconPair((AuthProvider)provider)), AppExecutorUtil.getAppExecutorService());
      Method mapMethod = ReflectionBridge.method(-135766869344975148L, key);
      Object mapped;
      try {
        mapped = mapMethod.invoke(withFallback, mapArgs);
      }
      catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      Object[] consumeArgs = ReflectionBridge.args(consumer, EdtExecutorService.getInstance());
      Method consumeMethod = ReflectionBridge.method(-103788371980830154L, key);
      try {
        consumeMethod.invoke(mapped, consumeArgs);
      }
      catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    }
    catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  private static Image loadIcon(long key, AuthProvider provider) {
    try {
      long darkKey = key ^ 0x5cb836f42e9bL;
      long lightKey = key ^ 0x54bdebc3a60cL;
      int flag = LoginState.primaryFlag() ? 1 : 0;
      boolean underDarcula = UIUtil.isUnderDarcula();
      String iconUrl;
      if (underDarcula) {
        Object[] darkArgs = ReflectionBridge.args(darkKey);
        Method darkMethod = ReflectionBridge.method(6075886214843279794L, key);
        try {
          iconUrl = (String)darkMethod.invoke(provider, darkArgs);
        }
        catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }
      else {
        Object[] lightArgs = ReflectionBridge.args(lightKey);
        Method lightMethod = ReflectionBridge.method(6075841339178389233L, key);
        try {
          iconUrl = (String)lightMethod.invoke(provider, lightArgs);
        }
        catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }

      try {
        String content;
        loadInline:
        {
          content = iconUrl;
          int stringId = flag;
          if (key >= 0L) {
            if (stringId == 0) {
              break loadInline;
            }
            stringId = 176551290 + (char)-2829;
          }
          if (content.equals(decrypt(stringId, 176551290 + (char)-11988, (int)key))) {
            content = decrypt(176551290 + (char)-2830, 176551290 + (char)-23324, (int)key);
            break loadInline;
          }
          return SVGLoader.load(new URL(iconUrl), 1.0F);
        }
        return SVGLoader.load(new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8)), 1.0F);
      }
      catch (IOException e) {
        ((Logger)ReflectionBridge.field(6075468614515271372L, key).get(null))
          .warn(decrypt(176551290 + (char)-2827, 176551290 + (char)-25485, (int)key) + iconUrl, e);
      }
      catch (Exception e) {
        ((Logger)ReflectionBridge.field(6075468614515271372L, key).get(null))
          .error(decrypt(176551290 + (char)-2828, 176551290 + (char)-12278, (int)key), e);
      }
      return null;
    }
    catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  private void handleAction(AuthProvider provider, ActionEvent event, long key) {
    try {
      long selectKey = key ^ 0x69c6e91678e8L;
      int selectKeyHigh = (int)(selectKey >>> 56);
      int selectKeyMid = (int)(selectKey << 8 >>> 32);
      int selectKeyLow = (int)(selectKey << 40 >>> 40);
      long idKey = key ^ 0x36f1f052e61eL;
      long statisticsKey = key ^ 0x154ca5610296L;
      long logKey = key ^ 0x2005fab7effbL;
      int logKeyHigh = (int)(logKey >>> 56);
      int logKeyMid = (int)(logKey << 8 >>> 32);
      int logKeyLow = (int)(logKey << 40 >>> 40);
      boolean flag = LoginState.primaryFlag();
      Object selectTarget = ReflectionBridge.field(-1659474815246988247L, key).get(this);
      Object[] selectArgs = ReflectionBridge.args((byte)selectKeyHigh, selectKeyMid, selectKeyLow, provider);
      Method selectMethod = ReflectionBridge.method(-1455453468817884402L, key);
      try {
        selectMethod.invoke(selectTarget, selectArgs);
      }
      catch (InvocationTargetException e) {
        throw e.getTargetException();
      }

      String providerId;
      resolveId:
      {
        Object value;
        castValue:
        {
          queryProvider:
          {
            nullProvider:
            {
              value = provider;
              if (key <= 0L) {
                break castValue;
              }
              if (!flag) {
                break queryProvider;
              }
              if (value != null) {
                break nullProvider;
              }
              providerId = decrypt(1552130940 + (char)-19651, -1552130940 + -(char)-24626, (int)key);
              break resolveId;
            }
            value = provider;
          }
          Object[] idArgs = ReflectionBridge.args(idKey);
          Method idMethod = ReflectionBridge.method(-1510622451714440982L, key);
          try {
            value = idMethod.invoke(value, idArgs);
          }
          catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        }
        providerId = (String)value;
      }

      Object[] statisticsArgs = ReflectionBridge.args(statisticsKey);
      Method statisticsMethod = ReflectionBridge.method(-1455190153438999291L, key);
      Object statistics;
      try {
        statistics = statisticsMethod.invoke(null, statisticsArgs);
      }
      catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      Object[] logArgs = ReflectionBridge.args((byte)logKeyHigh, ReflectionBridge.field(-1659573731527523230L, key).get(null),
                                               ReflectionBridge.field(-1659300241185549416L, key).get(null), logKeyMid, providerId,
                                               FusInputEvent.from(event), logKeyLow);
      Method logMethod = ReflectionBridge.method(-1455290252268309054L, key);
      try {
        logMethod.invoke(statistics, logArgs);
      }
      catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    }
    catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  @NotNull
  private static JComponent createSeparator(long key) {
    try {
      boolean flag = LoginState.primaryFlag();
      SeparatorWithText separator = new SeparatorWithText();
      separator.setCaption(IdeBundle.message(decrypt(673830870 + 18988, -673830870 - 30228, (int)key), new Object[0]));
      if (key < 0L) {
        return separator;
      }
      int centered = 1;
      if (flag) {
        separator.setCaptionCentered(centered != 0);
        separator.setFont(JBFont.regular());
        return separator;
      }
      Object[] checkArgs = ReflectionBridge.args(centered);
      Method checkMethod = ReflectionBridge.method(-7188043799796689908L, key);
      try {
        checkMethod.invoke(null, checkArgs);
        return separator;
      }
      catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    }
    catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  private void showTooltip(@NotNull @Nls String message, @NotNull long key, @NotNull JComponent component) {
    try {
      JPanel content = new JPanel();
      content.add(new JLabel(message));
      content.setBackground(JBColor.background());
      content.setBorder(JBUI.Borders.customLine(JBColor.gray));

      Object[] popupArgs = ReflectionBridge.args(component, content);
      Method popupMethod = ReflectionBridge.method(7782346454001289676L, key);
      Popup popup;
      try {
        popup = (Popup)popupMethod.invoke(null, popupArgs);
      }
      catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      popup.show();

      new Alarm(this).addRequest(() -> popup.hide(), 3000);
    }
    catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  private static Popup createPopup(JComponent owner, JComponent content) {
    Dimension size = content.getPreferredSize();
    int x = owner.getSize().width / 2 - size.width / 2;
    int y = -size.height - 5;
    Point point = new Point(x, y);
    SwingUtilities.convertPointToScreen(point, owner);
    return PopupFactory.getSharedInstance().getPopup(owner, content, point.x, point.y);
  }

  private static Pair toIconPair(AuthProvider provider) {
    try {
      long key = 27744287421742L;
      Object[] iconArgs = ReflectionBridge.args(key ^ 0x5cd54d1c23b9L, provider);
      Method iconMethod = ReflectionBridge.method(8640565885622558671L, key);
      Image image;
      try {
        image = (Image)iconMethod.invoke(null, iconArgs);
      }
      catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      return new Pair(provider, image);
    }
    catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  // Decrypts and caches an entry of the string table.
  private static String decrypt(int id, int seed, int key) {
    int index = (id ^ key ^ 0xffffbcea) & 0xffff;
    if (DECRYPTED_STRINGS[index] == null) {
      char[] chars = ENCRYPTED_STRINGS[index].toCharArray();
      int shift;
      switch (chars[0] & 0xff) {
        case 0: shift = 136; break;
        case 1: shift = 197; break;
        case 2: shift = 121; break;
        case 3: shift = 25; break;
        case 4: shift = 106; break;
        case 5: shift = 244; break;
        case 6: shift = 195; break;
        case 7: shift = 155; break;
        case 8: shift = 142; break;
        case 9: shift = 160; break;
        case 10: shift = 148; break;
        case 11: shift = 109; break;
        case 12: shift = 144; break;
        case 13: shift = 201; break;
        case 14: shift = 210; break;
        case 15: shift = 246; break;
        case 16: shift = 69; break;
        case 17: shift = 36; break;
        case 18: shift = 96; break;
        case 19: shift = 211; break;
        case 20: shift = 113; break;
        case 21: shift = 77; break;
        case 22: shift = 114; break;
        case 23: shift = 0; break;
        case 24: shift = 43; break;
        case 25: shift = 108; break;
        case 26: shift = 233; break;
        case 27: shift = 117; break;
        case 28: shift = 204; break;
        case 29: shift = 30; break;
        case 30: shift = 232; break;
        case 31: shift = 103; break;
        case 32: shift = 39; break;
        case 33: shift = 231; break;
        case 34: shift = 137; break;
        case 35: shift = 72; break;
        case 36: shift = 89; break;
        case 37: shift = 48; break;
        case 38: shift = 189; break;
        case 39: shift = 240; break;
        case 40: shift = 194; break;
        case 41: shift = 227; break;
        case 42: shift = 11; break;
        case 43: shift = 171; break;
        case 44: shift = 1; break;
        case 45: shift = 223; break;
        case 46: shift = 157; break;
        case 47: shift = 215; break;
        case 48: shift = 127; break;
        case 49: shift = 132; break;
        case 50: shift = 253; break;
        case 51: shift = 53; break;
        case 52: shift = 115; break;
        case 53: shift = 47; break;
        case 54: shift = 100; break;
        case 55: shift = 187; break;
        case 56: shift = 224; break;
        case 57: shift = 147; break;
        case 58: shift = 207; break;
        case 59: shift = 184; break;
        case 60: shift = 6; break;
        case 61: shift = 67; break;
        case 62: shift = 159; break;
        case 63: shift = 163; break;
        case 64: shift = 190; break;
        case 65: shift = 37; break;
        case 66: shift = 73; break;
        case 67: shift = 52; break;
        case 68: shift = 8; break;
        case 69: shift = 191; break;
        case 70: shift = 198; break;
        case 71: shift = 208; break;
        case 72: shift = 245; break;
        case 73: shift = 63; break;
        case 74: shift = 186; break;
        case 75: shift = 22; break;
        case 76: shift = 170; break;
        case 77: shift = 180; break;
        case 78: shift = 68; break;
        case 79: shift = 107; break;
        case 80: shift = 92; break;
        case 81: shift = 12; break;
        case 82: shift = 176; break;
        case 83: shift = 38; break;
        case 84: shift = 93; break;
        case 85: shift = 206; break;
        case 86: shift = 216; break;
        case 87: shift = 120; break;
        case 88: shift = 192; break;
        case 89: shift = 5; break;
        case 90: shift = 111; break;
        case 91: shift = 242; break;
        case 92: shift = 74; break;
        case 93: shift = 75; break;
        case 94: shift = 87; break;
        case 95: shift = 255; break;
        case 96: shift = 154; break;
        case 97: shift = 243; break;
        case 98: shift = 143; break;
        case 99: shift = 26; break;
        case 100: shift = 13; break;
        case 101: shift = 141; break;
        case 102: shift = 239; break;
        case 103: shift = 225; break;
        case 104: shift = 34; break;
        case 105: shift = 126; break;
        case 106: shift = 14; break;
        case 107: shift = 156; break;
        case 108: shift = 3; break;
        case 109: shift = 59; break;
        case 110: shift = 167; break;
        case 111: shift = 234; break;
        case 112: shift = 165; break;
        case 113: shift = 61; break;
        case 114: shift = 50; break;
        case 115: shift = 27; break;
        case 116: shift = 152; break;
        case 117: shift = 158; break;
        case 118: shift = 31; break;
        case 119: shift = 122; break;
        case 120: shift = 252; break;
        case 121: shift = 54; break;
        case 122: shift = 236; break;
        case 123: shift = 214; break;
        case 124: shift = 175; break;
        case 125: shift = 76; break;
        case 126: shift = 51; break;
        case 127: shift = 205; break;
        case 128: shift = 98; break;
        case 129: shift = 135; break;
        case 130: shift = 9; break;
        case 131: shift = 80; break;
        case 132: shift = 218; break;
        case 133: shift = 28; break;
        case 134: shift = 40; break;
        case 135: shift = 125; break;
        case 136: shift = 2; break;
        case 137: shift = 90; break;
        case 138: shift = 18; break;
        case 139: shift = 78; break;
        case 140: shift = 166; break;
        case 141: shift = 56; break;
        case 142: shift = 97; break;
        case 143: shift = 129; break;
        case 144: shift = 83; break;
        case 145: shift = 128; break;
        case 146: shift = 23; break;
        case 147: shift = 237; break;
        case 148: shift = 41; break;
        case 149: shift = 81; break;
        case 150: shift = 153; break;
        case 151: shift = 124; break;
        case 152: shift = 188; break;
        case 153: shift = 71; break;
        case 154: shift = 185; break;
        case 155: shift = 254; break;
        case 156: shift = 140; break;
        case 157: shift = 32; break;
        case 158: shift = 196; break;
        case 159: shift = 250; break;
        case 160: shift = 169; break;
        case 161: shift = 161; break;
        case 162: shift = 44; break;
        case 163: shift = 65; break;
        case 164: shift = 150; break;
        case 165: shift = 118; break;
        case 166: shift = 146; break;
        case 167: shift = 145; break;
        case 168: shift = 29; break;
        case 169: shift = 60; break;
        case 170: shift = 17; break;
        case 171: shift = 139; break;
        case 172: shift = 101; break;
        case 173: shift = 248; break;
        case 174: shift = 88; break;
        case 175: shift = 172; break;
        case 176: shift = 149; break;
        case 177: shift = 217; break;
        case 178: shift = 235; break;
        case 179: shift = 21; break;
        case 180: shift = 35; break;
        case 181: shift = 151; break;
        case 182: shift = 212; break;
        case 183: shift = 134; break;
        case 184: shift = 130; break;
        case 185: shift = 119; break;
        case 186: shift = 70; break;
        case 187: shift = 123; break;
        case 188: shift = 10; break;
        case 189: shift = 221; break;
        case 190: shift = 91; break;
        case 191: shift = 238; break;
        case 192: shift = 86; break;
        case 193: shift = 7; break;
        case 194: shift = 112; break;
        case 195: shift = 162; break;
        case 196: shift = 182; break;
        case 197: shift = 15; break;
        case 198: shift = 24; break;
        case 199: shift = 168; break;
        case 200: shift = 84; break;
        case 201: shift = 251; break;
        case 202: shift = 116; break;
        case 203: shift = 241; break;
        case 204: shift = 131; break;
        case 205: shift = 46; break;
        case 206: shift = 94; break;
        case 207: shift = 82; break;
        case 208: shift = 79; break;
        case 209: shift = 85; break;
        case 210: shift = 203; break;
        case 211: shift = 138; break;
        case 212: shift = 181; break;
        case 213: shift = 247; break;
        case 214: shift = 199; break;
        case 215: shift = 57; break;
        case 216: shift = 213; break;
        case 217: shift = 228; break;
        case 218: shift = 193; break;
        case 219: shift = 55; break;
        case 220: shift = 4; break;
        case 221: shift = 249; break;
        case 222: shift = 133; break;
        case 223: shift = 66; break;
        case 224: shift = 45; break;
        case 225: shift = 64; break;
        case 226: shift = 177; break;
        case 227: shift = 229; break;
        case 228: shift = 219; break;
        case 229: shift = 99; break;
        case 230: shift = 105; break;
        case 231: shift = 222; break;
        case 232: shift = 42; break;
        case 233: shift = 102; break;
        case 234: shift = 19; break;
        case 235: shift = 58; break;
        case 236: shift = 104; break;
        case 237: shift = 33; break;
        case 238: shift = 202; break;
        case 239: shift = 174; break;
        case 240: shift = 178; break;
        case 241: shift = 179; break;
        case 242: shift = 226; break;
        case 243: shift = 209; break;
        case 244: shift = 173; break;
        case 245: shift = 230; break;
        case 246: shift = 16; break;
        case 247: shift = 49; break;
        case 248: shift = 183; break;
        case 249: shift = 62; break;
        case 250: shift = 95; break;
        case 251: shift = 164; break;
        case 252: shift = 220; break;
        case 253: shift = 200; break;
        case 254: shift = 20; break;
        default: shift = 110; break;
      }
      int mixed = seed ^ key;
      int evenKey = (mixed & 0xff) - shift;
      if (evenKey < 0) {
        evenKey += 256;
      }
      int oddKey = ((mixed & 0xffff) >>> 8) - shift;
      if (oddKey < 0) {
        oddKey += 256;
      }
      for (int i = 0; i < chars.length; i++) {
        char original = chars[i];
        if (i % 2 == 0) {
          chars[i] = (char)(original ^ evenKey);
          evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 0xff;
        }
        else {
          chars[i] = (char)(original ^ oddKey);
          oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 0xff;
        }
      }
      DECRYPTED_STRINGS[index] = new String(chars).intern();
    }
    return DECRYPTED_STRINGS[index];
  }

  // Rethrows any throwable without declaring it.
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T)thrown;
  }
}

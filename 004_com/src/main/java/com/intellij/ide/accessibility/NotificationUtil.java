package com.intellij.ide.accessibility;

import com.intellij.common.ui.UiComponent;
import com.intellij.diagnostic.LoadingState;
import com.intellij.ide.AppLifecycleListener;
import com.intellij.ide.info.NotificationActionSource;
import com.intellij.ide.info.NotificationDescriptor;
import com.intellij.ide.info.NotificationGroupHolder;
import com.intellij.ide.ui.InProductNotificationDialog;
import com.intellij.notification.Notification;
import com.intellij.notification.NotificationAction;
import com.intellij.notification.NotificationType;
import com.intellij.notification.Notifications;
import com.intellij.notification.NotificationsManager;
import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.util.JDOMUtil;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.util.concurrency.AppExecutorUtil;
import com.intellij.util.ui.EdtInvocationManager;
import com.jetbrains.codeWithMe.model.ReflectionBridge;
import com.jetbrains.common.ref.BooleanRef;

import java.awt.KeyboardFocusManager;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;

import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.jdom.Element;
import org.jdom.Namespace;
import org.jetbrains.annotations.NotNull;

public final class NotificationUtil {
    // Flow guard installed during class initialisation; several branches depend on it being set
    private static int[] guardState;
    private static final String[] stringTable;
    private static final String[] stringCache;

    // Decrypts the two packed string blobs into the string table
    static {
        String[] decoded = new String[21];
        int count = 0;
        setGuardState(new int[5]);
        String blob = "";
        int blobLength = ""
                .length();
        char segmentLength = '\u000b';
        int seed = 59;
        int position = -1;
        while (true) {
            position++;
            char[] chars = blob.substring(position, position + segmentLength).toCharArray();
            int i = 0;
            do {
                int mask;
                switch (i % 7) {
                    case 0: mask = 83; break;
                    case 1: mask = 76; break;
                    case 2: mask = 118; break;
                    case 3: mask = 66; break;
                    case 4: mask = 106; break;
                    case 5: mask = 102; break;
                    default: mask = 81; break;
                }
                chars[i] = (char) (chars[i] ^ (seed ^ mask));
                i++;
            } while (i < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((position += segmentLength) < blobLength) {
                segmentLength = blob.charAt(position);
                continue;
            }
            if (seed == 125) {
                break;
            }
            blob = "";
            blobLength = ""
                    .length();
            segmentLength = '\u0018';
            position = -1;
            seed = 125;
        }
        stringTable = decoded;
        stringCache = new String[21];
    }

    public static void setFocusKeys(JTextArea textArea, long keys) {
        try {
            Set forwardKeys = (Set) invokeReflective(null,
                    ReflectionBridge.args(KeyStroke.getKeyStroke(decodeString(-845270430 - -249, 845270430 + 6978, (int) keys))),
                    330902147270089155L, keys);
            textArea.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, forwardKeys);
            Set backwardKeys = (Set) invokeReflective(null,
                    ReflectionBridge.args(KeyStroke.getKeyStroke(decodeString(-845270430 - -248, 845270430 - 15218, (int) keys))),
                    330902147270089155L, keys);
            textArea.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, backwardKeys);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public static void showNotification(@NlsContexts.NotificationTitle byte keyHigh,
                                        @NlsContexts.NotificationTitle @NlsContexts.NotificationContent String title,
                                        int keyMiddle,
                                        @NlsContexts.NotificationContent String content,
                                        NotificationType type,
                                        int keyLow) {
        try {
            // The three key parts form one 64-bit key
            long key = (long) keyHigh << 56 | (long) keyMiddle << 32 >>> 8 | (long) keyLow << 40 >>> 40;
            long parseKey = key ^ 0x237d1e463e8aL;
            long postKey = key ^ 0x2b5d8a23b1aeL;
            int postKeyHigh = (int) (postKey >>> 56);
            int postKeyMiddle = (int) (postKey << 8 >>> 32);
            int postKeyLow = (int) (postKey << 40 >>> 40);
            long groupKey = key ^ 0x721c06fe4605L;
            long titleKey = key ^ 0x7a67eb3a2ecaL;
            long contentKey = key ^ 0x5e00311edab2L;
            long typeKey = key ^ 0x73f4e3d81290L;
            int[] guard = getGuardState();
            NotificationDescriptor descriptor = (NotificationDescriptor) invokeReflective(null,
                    ReflectionBridge.args(parseKey, title, content), 6583919070566596090L, key);

            Object group = descriptor;
            if (keyHigh >= 0) {
                if (guard != null && descriptor == null) {
                    // Nothing could be parsed: post the plain text as is
                    invokeReflective(null, ReflectionBridge.args(title, content, (byte) postKeyHigh, type, postKeyMiddle,
                            (Function<Notification, Notification>) notification -> notification, postKeyLow),
                            6583209698639506165L, key);
                    return;
                }
                group = invokeReflective(descriptor, ReflectionBridge.args(groupKey), 6583340418403203686L, key);
            }
            NotificationGroupHolder groupHolder = (NotificationGroupHolder) group;

            String notificationTitle = (String) invokeReflective(descriptor, ReflectionBridge.args(titleKey),
                    6583390201648471529L, key);
            String notificationContent = (String) invokeReflective(descriptor, ReflectionBridge.args(contentKey),
                    6583468328306154174L, key);
            NotificationType notificationType;
            if (keyLow > 0 && guard != null && groupHolder == null) {
                notificationType = type;
            } else {
                Object typeSource = groupHolder;
                if (keyLow > 0) {
                    typeSource = invokeReflective(groupHolder, ReflectionBridge.args(typeKey), 6583501809076770623L, key);
                }
                notificationType = (NotificationType) typeSource;
            }

            Function function = (Function<Notification, Notification>) notification -> {
                try {
                    long lambdaKey = 9862189299453L;
                    long sourcesKey = lambdaKey ^ 0x3d305a9f86a1L;
                    long actionKey = lambdaKey ^ 0x2bc413cdb7b2L;
                    int[] lambdaGuard = getGuardState();
                    Object sources = invokeReflective(descriptor, ReflectionBridge.args(sourcesKey),
                            3799551859076087082L, lambdaKey);
                    Iterator iterator = (Iterator) invokeReflective(sources, ReflectionBridge.noArgs(),
                            4012669080328361909L, lambdaKey);
                    while ((Boolean) invokeReflective(iterator, ReflectionBridge.noArgs(), 4012493928536185028L, lambdaKey)) {
                        NotificationActionSource source = (NotificationActionSource) invokeReflective(iterator,
                                ReflectionBridge.noArgs(), 4012520587327841860L, lambdaKey);
                        NotificationAction action = (NotificationAction) invokeReflective(source,
                                ReflectionBridge.args(actionKey), 3799567882182376027L, lambdaKey);
                        Notification withAction = notification.addAction(action);
                        if (lambdaGuard == null) {
                            return withAction;
                        }
                    }
                    return notification;
                } catch (Throwable t) {
                    throw sneakyThrow(t);
                }
            };
            invokeReflective(null, ReflectionBridge.args(notificationTitle, notificationContent, (byte) postKeyHigh,
                    notificationType, postKeyMiddle, function, postKeyLow), 6583209698639506165L, key);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    private static NotificationDescriptor parseNotification(@NlsContexts.NotificationTitle long key,
                                                            @NlsContexts.NotificationTitle String title,
                                                            String xml) {
        int[] guard = getGuardState();
        try {
            @NlsSafe
            Element notification = JDOMUtil.load(xml);
            if (decodeString(1356312360 + (char) -23723, -1356312360 - 30281, (int) key).equals(notification.getName())) {
                Namespace namespace = notification.getNamespace();
                String groupId = notification.getChildText(decodeString(1356312360 + (char) -23724,
                        1356312360 + (char) -13010, (int) key), namespace);
                String actionText = groupId;
                if (guard != null) {
                    if (groupId == null) {
                        return null;
                    }
                    actionText = notification.getChildText(decodeString(1356312360 + (char) -23725, 1356312360 + 29083,
                            (int) key), namespace);
                }
                String groupType = notification.getChildText(decodeString(1356312360 + (char) -23726,
                        1356312360 + (char) -27010, (int) key), namespace);

                NotificationGroupHolder group;
                boolean matches = decodeString(1356312360 + (char) -23727, 1356312360 + (char) -19641, (int) key)
                        .equals(groupType);
                if (key > 0L && guard != null && matches) {
                    group = (NotificationGroupHolder) ReflectionBridge.field(7339003358346391554L, key).get(null);
                } else {
                    if (key > 0L && guard != null) {
                        matches = decodeString(1356312360 + (char) -23728, -1356312360 + -(char) -17202, (int) key)
                                .equals(groupType);
                    }
                    if (guard != null && matches) {
                        group = (NotificationGroupHolder) ReflectionBridge.field(7338913364415253887L, key).get(null);
                    } else {
                        if (guard != null) {
                            matches = decodeString(1356312360 + (char) -23729, 1356312360 + (char) -21628, (int) key)
                                    .equals(groupType);
                        }
                        group = null;
                        if (matches) {
                            NotificationGroupHolder candidate =
                                    (NotificationGroupHolder) ReflectionBridge.field(7338841273474195415L, key).get(null);
                            if (guard != null) {
                                group = candidate;
                            }
                        }
                    }
                }

                Element links = notification.getChild(decodeString(1356312360 + (char) -23730,
                        -1356312360 + -(char) -23757, (int) key), namespace);
                List actions;
                if (key < 0L) {
                    actions = (List) (Object) links;
                } else if (links == null) {
                    actions = (List) invokeReflective(null, ReflectionBridge.noArgs(), 7358768571390486857L, key);
                } else {
                    actions = new ArrayList<>();
                    List list = links.getChildren(decodeString(1356312360 + (char) -23731, 1356312360 + (char) -29027,
                            (int) key), namespace);
                    Iterator iterator = (Iterator) invokeReflective(list, ReflectionBridge.noArgs(),
                            7406648771851081686L, key);
                    while ((Boolean) invokeReflective(iterator, ReflectionBridge.noArgs(), 7407333791269505447L, key)) {
                        Element link = (Element) invokeReflective(iterator, ReflectionBridge.noArgs(),
                                7407375860670166823L, key);
                        String uri = link.getChildText(decodeString(1356312360 + (char) -23732,
                                -1356312360 + -(char) -25162, (int) key), namespace);
                        if (guard == null) {
                            return new NotificationData(group, actionText, title, groupId, actions);
                        }
                        if (uri != null) {
                            String linkText = link.getChildText(decodeString(1356312360 + (char) -23733,
                                    1356312360 + 32142, (int) key), namespace);
                            if (linkText != null) {
                                invokeReflective(actions, ReflectionBridge.args(new NotificationLink(uri, linkText)),
                                        7405218397466574142L, key);
                            }
                        }
                    }
                    if (key == 0L) {
                        actions = (List) (Object) guard;
                    } else if (guard == null) {
                        actions = (List) invokeReflective(null, ReflectionBridge.noArgs(), 7358768571390486857L, key);
                    }
                }

                return new NotificationData(group,
                                            actionText,
                                            title,
                                            groupId,
                                            actions);
            }
            return null;
        } catch (Throwable ignored) {
            return null;
        }
    }

    public static void addNotificationActions(UiComponent component, long key, NotificationDescriptor notificationDescriptor) {
        try {
            long enabledKey = key ^ 0x5525eac8fe3aL;
            long statusKey = key ^ 0x21f530526136L;
            long titleKey = key ^ 0x4a04e163dd9fL;
            long contentKey = key ^ 0x6e633b4729e7L;
            long groupKey = key ^ 0x427f0ca7b550L;
            long typeKey = key ^ 0x4397e981e1c5L;
            long postKey = key ^ 0x1b3e807a42fbL;
            int postKeyHigh = (int) (postKey >>> 56);
            int postKeyMiddle = (int) (postKey << 8 >>> 32);
            int postKeyLow = (int) (postKey << 40 >>> 40);
            int[] guard = getGuardState();

            int status = (Boolean) invokeReflective(component, ReflectionBridge.args(enabledKey),
                    -6307123532107168128L, key) ? 1 : 0;
            Object title;
            if (guard != null && status != 0 && key <= 0L) {
                title = notificationDescriptor;
            } else {
                boolean showDialog = false;
                if (guard == null || status != 0) {
                    if (guard != null) {
                        status = (Integer) invokeReflective(notificationDescriptor, ReflectionBridge.args(statusKey),
                                -6338485665969318184L, key);
                    }
                    showDialog = key > 0L ? status >= 0 && InProductNotificationDialog.enabled() : status != 0;
                }
                if (showDialog) {
                    Application application = ApplicationManager.getApplication();
                    invokeReflective(application, ReflectionBridge.args((Runnable) () -> {
                        try {
                            long dialogKey = 26928481843703L;
                            int contentId = (Integer) invokeReflective(notificationDescriptor,
                                    ReflectionBridge.args(dialogKey ^ 0x3d40b20df280L), 4305213005372704110L, dialogKey);
                            long notificationId = (Long) invokeReflective(null, ReflectionBridge.noArgs(),
                                    4052855861947326913L, dialogKey);
                            InProductNotificationDialog dialog = new InProductNotificationDialog(null, contentId, notificationId);
                            dialog.show();
                            dialog.handleAction();
                        } catch (Throwable t) {
                            throw sneakyThrow(t);
                        }
                    }, ModalityState.nonModal()), -6082520604451239310L, key);
                    if (guard != null) {
                        return;
                    }
                }
                title = invokeReflective(notificationDescriptor, ReflectionBridge.args(titleKey), -6338298738266427716L, key);
            }

            // Otherwise fall back to a regular notification
            Object content = invokeReflective(notificationDescriptor, ReflectionBridge.args(contentKey),
                    -6338783544652797461L, key);
            Object group = invokeReflective(notificationDescriptor, ReflectionBridge.args(groupKey),
                    -6338383989358917325L, key);
            Object notificationType = invokeReflective(group, ReflectionBridge.args(typeKey), -6338679720570231702L, key);
            invokeReflective(null, ReflectionBridge.args(title, content, (byte) postKeyHigh, notificationType, postKeyMiddle,
                    (Function<Notification, Notification>) notification -> {
                try {
                    long lambdaKey = 12968767269727L;
                    long sourcesKey = lambdaKey ^ 0x3e03e4119b03L;
                    long actionKey = lambdaKey ^ 0x28f7ad43aa10L;
                    int[] lambdaGuard = getGuardState();
                    Object sources = invokeReflective(notificationDescriptor, ReflectionBridge.args(sourcesKey),
                            2961322893283795080L, lambdaKey);
                    Iterator iterator = (Iterator) invokeReflective(sources, ReflectionBridge.noArgs(),
                            3030322726983453207L, lambdaKey);
                    while ((Boolean) invokeReflective(iterator, ReflectionBridge.noArgs(), 3030147168964019558L, lambdaKey)) {
                        NotificationActionSource source = (NotificationActionSource) invokeReflective(iterator,
                                ReflectionBridge.noArgs(), 3030171603096845286L, lambdaKey);
                        NotificationAction action = (NotificationAction) invokeReflective(source,
                                ReflectionBridge.args(actionKey), 2961334355822684153L, lambdaKey);
                        Notification withAction = notification.addAction(action);
                        if (lambdaGuard == null) {
                            return withAction;
                        }
                    }
                    return notification;
                } catch (Throwable t) {
                    throw sneakyThrow(t);
                }
            }, postKeyLow), -6338409430819169888L, key);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public static void postNotification(@NlsContexts.NotificationTitle String message,
                                        @NlsContexts.NotificationContent String textToSpeak,
                                        byte keyHigh,
                                        NotificationType notificationType,
                                        int keyMiddle,
                                        Function function,
                                        int keyLow) {
        try {
            long key = (long) keyHigh << 56 | (long) keyMiddle << 32 >>> 8 | (long) keyLow << 40 >>> 40;
            invokeReflective(null, ReflectionBridge.args(key ^ 0x6d61bc821643L, (ApplicationCallback) application -> {
                try {
                    long callbackKey = 41996247822312L;
                    long expireKey = callbackKey ^ 0x5838b442b273L;
                    long notificationKey = callbackKey ^ 0x1e65097e01a7L;
                    // Expires earlier notifications with the same type, title and content
                    invokeReflective(null, ReflectionBridge.args((Predicate<Notification>) notification -> {
                        try {
                            long predicateKey = 120015190170250L;
                            int[] guard = getGuardState();
                            boolean matches = (Boolean) invokeReflective(null,
                                    ReflectionBridge.args(notificationType, notification.getType()),
                                    1950025182329490053L, predicateKey);
                            if (guard == null) {
                                return matches;
                            }
                            if (!matches) {
                                return false;
                            }
                            matches = (Boolean) invokeReflective(null,
                                    ReflectionBridge.args(message, notification.getTitle()),
                                    1950025182329490053L, predicateKey);
                            if (!matches) {
                                return false;
                            }
                            return (Boolean) invokeReflective(null,
                                    ReflectionBridge.args(textToSpeak, notification.getContent()),
                                    1950025182329490053L, predicateKey);
                        } catch (Throwable t) {
                            throw sneakyThrow(t);
                        }
                    }, expireKey), -1323523525065911950L, callbackKey);
                    Object created = invokeReflective(function, ReflectionBridge.args(new ExpiringNotification(message,
                            textToSpeak, notificationType, notificationKey)), -1292561902649597193L, callbackKey);
                    Notifications.Bus.notify((Notification) created);
                } catch (Throwable t) {
                    throw sneakyThrow(t);
                }
            }), -1627579249038734769L, key);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public static void expireNotifications(Predicate predicate, long key) {
        try {
            ExpiringNotification[] expiringNotifications = NotificationsManager.getNotificationsManager()
                    .getNotificationsOfType(ExpiringNotification.class, null);
            int[] guard = getGuardState();
            int length = expiringNotifications.length;
            int index = 0;
            while (index < length) {
                ExpiringNotification notification = expiringNotifications[index];
                if (key >= 0L && guard != null) {
                    if ((Boolean) invokeReflective(predicate, ReflectionBridge.args(notification),
                            6665222149310068584L, key)) {
                        notification.expire();
                    }
                    index++;
                }
                if (guard == null) {
                    break;
                }
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public static void runWithConsumer(Consumer consumer, Runnable runnable, long key) {
        try {
            invokeReflective(null, ReflectionBridge.args(key ^ 0x56cb97bab2c9L, new ConsumerRunnablePair(consumer, runnable)),
                    5612495457806151365L, key);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public static void invokeOnEdt(@NotNull long key, @NotNull ApplicationCallback callback) {
        try {
            if (key <= 0L) {
                return;
            }

            final ApplicationCallback callback2 = callback;

            SwingUtilities.invokeLater(() -> {
                try {
                    long edtKey = 55967897721827L;
                    long retryKey = edtKey ^ 0x504ceb62783fL;
                    long disposedKey = edtKey ^ 0x43b23cc49785L;
                    int[] guard = getGuardState();
                    Application application = ApplicationManager.getApplication();
                    // Retry later while the application is missing or not ready yet
                    if (guard == null || application == null || !LoadingState.APP_READY.isOccurred()) {
                        invokeReflective(null, ReflectionBridge.args(application == null ? 3000L : 100L, (Runnable) () -> {
                            try {
                                long retryLambdaKey = 74443923386297L;
                                invokeReflective(null, ReflectionBridge.args(retryLambdaKey ^ 0x3123aba41140L, callback2),
                                        -1266935320736576180L, retryLambdaKey);
                            } catch (Throwable t) {
                                throw sneakyThrow(t);
                            }
                        }, retryKey), -7374361922961447079L, edtKey);
                        if (guard != null) {
                            return;
                        }
                    }
                    if (application.isDisposed()) {
                        invokeReflective(callback2, ReflectionBridge.args(disposedKey), -7374269542154247109L, edtKey);
                        if (guard != null) {
                            return;
                        }
                    }
                    invokeReflective(callback2, ReflectionBridge.args(application), -7358276239643724757L, edtKey);
                } catch (Throwable t) {
                    throw sneakyThrow(t);
                }
            });
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public static void executeOnPool(@NotNull byte keyHigh, int keyMiddle, @NotNull Runnable runnable, int keyLow) {
        try {
            long key = (long) keyHigh << 56 | (long) keyMiddle << 32 >>> 8 | (long) keyLow << 40 >>> 40;
            int[] guard = getGuardState();

            if (keyMiddle <= 0 || !LoadingState.APP_READY.isOccurred() || ApplicationManager.getApplication() == null) {
                if (keyMiddle > 0) {
                    // Not ready yet: try again in three seconds
                    ScheduledExecutorService scheduler = AppExecutorUtil.getAppScheduledExecutorService();
                    invokeReflective(scheduler, ReflectionBridge.args((Runnable) () -> {
                        try {
                            long retryLambdaKey = 140730920749874L;
                            long retryKey = retryLambdaKey ^ 0x7e30e6935e6eL;
                            invokeReflective(null, ReflectionBridge.args((byte) (int) (retryKey >>> 56),
                                    (int) (retryKey << 8 >>> 32), runnable, (int) (retryKey << 40 >>> 40)),
                                    5294209257002101337L, retryLambdaKey);
                        } catch (Throwable t) {
                            throw sneakyThrow(t);
                        }
                    }, 3000L, TimeUnit.MILLISECONDS), 1508573912851506042L, key);
                }
                if (guard != null) {
                    return;
                }
            }
            ExecutorService executor = AppExecutorUtil.getAppExecutorService();
            invokeReflective(executor, ReflectionBridge.args(runnable), 1447466997607632605L, key);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public static void runWhenAppReady(@NotNull long key, @NotNull Runnable runnable) {
        try {
            long retryKey = key ^ 0x5586634620e5L;
            if (key < 0L) {
                return;
            }

            if (LoadingState.APP_READY.isOccurred() && ApplicationManager.getApplication() != null) {
                Application application = ApplicationManager.getApplication();
                if (application.isDisposed()) {
                    runnable.run();
                    return;
                }
                application.getMessageBus().simpleConnect().subscribe(AppLifecycleListener.TOPIC, new AppCloseListener(runnable));
                return;
            }

            // Not ready yet: try again in three seconds
            final Runnable runnable2 = runnable;
            invokeReflective(null, ReflectionBridge.args(3000L, (Runnable) () -> {
                try {
                    long retryLambdaKey = 101467873090534L;
                    invokeReflective(null, ReflectionBridge.args(retryLambdaKey ^ 0x6b655605d8dfL, runnable2),
                            1900187579074528943L, retryLambdaKey);
                } catch (Throwable t) {
                    throw sneakyThrow(t);
                }
            }, retryKey), -4507253113508118653L, key);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public static boolean invokeLater(Runnable runnable, long key) {
        try {
            return (Boolean) invokeReflective(null,
                    ReflectionBridge.args(runnable, ModalityState.nonModal(), key ^ 0x2081b6c7cecdL),
                    7544508757900233901L, key);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public static boolean invokeInModality(Runnable runnable, @NotNull ModalityState state, long key) {
        try {
            long refKey = key ^ 0x6f1c37e83d07L;
            long resultKey = key ^ 0x56a8f1e704a4L;

            BooleanRef accepted = new BooleanRef<>(refKey, Boolean.TRUE);

            EdtInvocationManager.invokeAndWaitIfNeeded(() -> {
                try {
                    long edtKey = 29188796626836L;
                    long setKey = edtKey ^ 0x5fa97633306L;
                    int setKeyHigh = (int) (setKey >>> 56);
                    int setKeyMiddle = (int) (setKey << 8 >>> 32);
                    int setKeyLow = (int) (setKey << 40 >>> 40);
                    int[] guard = getGuardState();
                    Application application = ApplicationManager.getApplication();

                    // Skip the runnable when the current modality does not accept the requested one
                    if (application != null && !ModalityState.current().accepts(state)) {
                        invokeReflective(accepted, ReflectionBridge.args(Boolean.FALSE, (byte) setKeyHigh, setKeyMiddle, setKeyLow),
                                -5351616551851025687L, edtKey);
                        if (guard != null) {
                            return;
                        }
                    }
                    runnable.run();
                } catch (Throwable t) {
                    throw sneakyThrow(t);
                }
            });

            return (Boolean) invokeReflective(accepted, ReflectionBridge.args(resultKey), -6508896811775368842L, key);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public static void setGuardState(int[] guardState) {
        NotificationUtil.guardState = guardState;
    }

    public static int[] getGuardState() {
        return guardState;
    }

    // Resolves a method by its key and invokes it, rethrowing what the method itself threw
    private static Object invokeReflective(Object target, Object[] args, long methodKey, long key) throws Throwable {
        Method method = ReflectionBridge.method(methodKey, key);
        try {
            return method.invoke(target, args);
        } catch (InvocationTargetException e) {
            throw e.getTargetException();
        }
    }

    // Decrypts a string from the table once and caches it
    private static String decodeString(int blob1, int blob2, int poolIndex) {
        int stringIndex = (blob1 ^ poolIndex ^ 0x35e1) & 0xffff;

        if (stringCache[stringIndex] == null) {
            char[] chars = stringTable[stringIndex].toCharArray();

            int seedLow;
            switch (chars[0] & 0xff) {
                case 0: seedLow = 117; break;
                case 1: seedLow = 159; break;
                case 2: seedLow = 54; break;
                case 3: seedLow = 118; break;
                case 4: seedLow = 254; break;
                case 5: seedLow = 33; break;
                case 6: seedLow = 130; break;
                case 7: seedLow = 44; break;
                case 8: seedLow = 90; break;
                case 9: seedLow = 225; break;
                case 10: seedLow = 166; break;
                case 11: seedLow = 109; break;
                case 12: seedLow = 69; break;
                case 13: seedLow = 173; break;
                case 14: seedLow = 226; break;
                case 15: seedLow = 189; break;
                case 16: seedLow = 222; break;
                case 17: seedLow = 218; break;
                case 18: seedLow = 93; break;
                case 19: seedLow = 200; break;
                case 20: seedLow = 211; break;
                case 21: seedLow = 46; break;
                case 22: seedLow = 40; break;
                case 23: seedLow = 53; break;
                case 24: seedLow = 41; break;
                case 25: seedLow = 156; break;
                case 26: seedLow = 95; break;
                case 27: seedLow = 234; break;
                case 28: seedLow = 6; break;
                case 29: seedLow = 14; break;
                case 30: seedLow = 158; break;
                case 31: seedLow = 42; break;
                case 32: seedLow = 84; break;
                case 33: seedLow = 18; break;
                case 34: seedLow = 30; break;
                case 35: seedLow = 88; break;
                case 36: seedLow = 22; break;
                case 37: seedLow = 80; break;
                case 38: seedLow = 197; break;
                case 39: seedLow = 5; break;
                case 40: seedLow = 132; break;
                case 41: seedLow = 83; break;
                case 42: seedLow = 246; break;
                case 43: seedLow = 45; break;
                case 44: seedLow = 65; break;
                case 45: seedLow = 133; break;
                case 46: seedLow = 67; break;
                case 47: seedLow = 57; break;
                case 48: seedLow = 25; break;
                case 49: seedLow = 128; break;
                case 50: seedLow = 188; break;
                case 51: seedLow = 0; break;
                case 52: seedLow = 160; break;
                case 53: seedLow = 198; break;
                case 54: seedLow = 149; break;
                case 55: seedLow = 175; break;
                case 56: seedLow = 236; break;
                case 57: seedLow = 206; break;
                case 58: seedLow = 141; break;
                case 59: seedLow = 179; break;
                case 60: seedLow = 129; break;
                case 61: seedLow = 119; break;
                case 62: seedLow = 138; break;
                case 63: seedLow = 136; break;
                case 64: seedLow = 71; break;
                case 65: seedLow = 213; break;
                case 66: seedLow = 165; break;
                case 67: seedLow = 182; break;
                case 68: seedLow = 227; break;
                case 69: seedLow = 74; break;
                case 70: seedLow = 76; break;
                case 71: seedLow = 66; break;
                case 72: seedLow = 224; break;
                case 73: seedLow = 250; break;
                case 74: seedLow = 99; break;
                case 75: seedLow = 174; break;
                case 76: seedLow = 202; break;
                case 77: seedLow = 217; break;
                case 78: seedLow = 39; break;
                case 79: seedLow = 240; break;
                case 80: seedLow = 172; break;
                case 81: seedLow = 248; break;
                case 82: seedLow = 11; break;
                case 83: seedLow = 94; break;
                case 84: seedLow = 249; break;
                case 85: seedLow = 112; break;
                case 86: seedLow = 231; break;
                case 87: seedLow = 27; break;
                case 88: seedLow = 36; break;
                case 89: seedLow = 142; break;
                case 90: seedLow = 242; break;
                case 91: seedLow = 157; break;
                case 92: seedLow = 186; break;
                case 93: seedLow = 89; break;
                case 94: seedLow = 111; break;
                case 95: seedLow = 152; break;
                case 96: seedLow = 228; break;
                case 97: seedLow = 163; break;
                case 98: seedLow = 139; break;
                case 99: seedLow = 13; break;
                case 100: seedLow = 143; break;
                case 101: seedLow = 72; break;
                case 102: seedLow = 78; break;
                case 103: seedLow = 120; break;
                case 104: seedLow = 223; break;
                case 105: seedLow = 161; break;
                case 106: seedLow = 19; break;
                case 107: seedLow = 151; break;
                case 108: seedLow = 43; break;
                case 109: seedLow = 164; break;
                case 110: seedLow = 31; break;
                case 111: seedLow = 153; break;
                case 112: seedLow = 121; break;
                case 113: seedLow = 75; break;
                case 114: seedLow = 148; break;
                case 115: seedLow = 125; break;
                case 116: seedLow = 239; break;
                case 117: seedLow = 147; break;
                case 118: seedLow = 56; break;
                case 119: seedLow = 10; break;
                case 120: seedLow = 255; break;
                case 121: seedLow = 64; break;
                case 122: seedLow = 238; break;
                case 123: seedLow = 193; break;
                case 124: seedLow = 68; break;
                case 125: seedLow = 137; break;
                case 126: seedLow = 122; break;
                case 127: seedLow = 23; break;
                case 128: seedLow = 115; break;
                case 129: seedLow = 220; break;
                case 130: seedLow = 235; break;
                case 131: seedLow = 140; break;
                case 132: seedLow = 237; break;
                case 133: seedLow = 73; break;
                case 134: seedLow = 59; break;
                case 135: seedLow = 134; break;
                case 136: seedLow = 216; break;
                case 137: seedLow = 123; break;
                case 138: seedLow = 233; break;
                case 139: seedLow = 110; break;
                case 140: seedLow = 15; break;
                case 141: seedLow = 87; break;
                case 142: seedLow = 177; break;
                case 143: seedLow = 2; break;
                case 144: seedLow = 176; break;
                case 145: seedLow = 127; break;
                case 146: seedLow = 229; break;
                case 147: seedLow = 146; break;
                case 148: seedLow = 244; break;
                case 149: seedLow = 104; break;
                case 150: seedLow = 219; break;
                case 151: seedLow = 81; break;
                case 152: seedLow = 210; break;
                case 153: seedLow = 48; break;
                case 154: seedLow = 100; break;
                case 155: seedLow = 178; break;
                case 156: seedLow = 190; break;
                case 157: seedLow = 212; break;
                case 158: seedLow = 108; break;
                case 159: seedLow = 183; break;
                case 160: seedLow = 215; break;
                case 161: seedLow = 9; break;
                case 162: seedLow = 50; break;
                case 163: seedLow = 116; break;
                case 164: seedLow = 185; break;
                case 165: seedLow = 252; break;
                case 166: seedLow = 126; break;
                case 167: seedLow = 52; break;
                case 168: seedLow = 245; break;
                case 169: seedLow = 144; break;
                case 170: seedLow = 169; break;
                case 171: seedLow = 113; break;
                case 172: seedLow = 79; break;
                case 173: seedLow = 221; break;
                case 174: seedLow = 77; break;
                case 175: seedLow = 162; break;
                case 176: seedLow = 4; break;
                case 177: seedLow = 114; break;
                case 178: seedLow = 24; break;
                case 179: seedLow = 171; break;
                case 180: seedLow = 35; break;
                case 181: seedLow = 102; break;
                case 182: seedLow = 207; break;
                case 183: seedLow = 86; break;
                case 184: seedLow = 154; break;
                case 185: seedLow = 49; break;
                case 186: seedLow = 91; break;
                case 187: seedLow = 194; break;
                case 188: seedLow = 70; break;
                case 189: seedLow = 21; break;
                case 190: seedLow = 106; break;
                case 191: seedLow = 28; break;
                case 192: seedLow = 187; break;
                case 193: seedLow = 34; break;
                case 194: seedLow = 184; break;
                case 195: seedLow = 145; break;
                case 196: seedLow = 12; break;
                case 197: seedLow = 191; break;
                case 198: seedLow = 103; break;
                case 199: seedLow = 150; break;
                case 200: seedLow = 63; break;
                case 201: seedLow = 232; break;
                case 202: seedLow = 29; break;
                case 203: seedLow = 3; break;
                case 204: seedLow = 101; break;
                case 205: seedLow = 201; break;
                case 206: seedLow = 168; break;
                case 207: seedLow = 92; break;
                case 208: seedLow = 82; break;
                case 209: seedLow = 251; break;
                case 210: seedLow = 124; break;
                case 211: seedLow = 7; break;
                case 212: seedLow = 155; break;
                case 213: seedLow = 37; break;
                case 214: seedLow = 47; break;
                case 215: seedLow = 180; break;
                case 216: seedLow = 135; break;
                case 217: seedLow = 55; break;
                case 218: seedLow = 85; break;
                case 219: seedLow = 8; break;
                case 220: seedLow = 230; break;
                case 221: seedLow = 241; break;
                case 222: seedLow = 107; break;
                case 223: seedLow = 253; break;
                case 224: seedLow = 131; break;
                case 225: seedLow = 38; break;
                case 226: seedLow = 192; break;
                case 227: seedLow = 97; break;
                case 228: seedLow = 214; break;
                case 229: seedLow = 98; break;
                case 230: seedLow = 247; break;
                case 231: seedLow = 16; break;
                case 232: seedLow = 170; break;
                case 233: seedLow = 60; break;
                case 234: seedLow = 243; break;
                case 235: seedLow = 196; break;
                case 236: seedLow = 1; break;
                case 237: seedLow = 51; break;
                case 238: seedLow = 105; break;
                case 239: seedLow = 61; break;
                case 240: seedLow = 17; break;
                case 241: seedLow = 58; break;
                case 242: seedLow = 203; break;
                case 243: seedLow = 32; break;
                case 244: seedLow = 181; break;
                case 245: seedLow = 199; break;
                case 246: seedLow = 20; break;
                case 247: seedLow = 208; break;
                case 248: seedLow = 205; break;
                case 249: seedLow = 195; break;
                case 250: seedLow = 96; break;
                case 251: seedLow = 204; break;
                case 252: seedLow = 209; break;
                case 253: seedLow = 26; break;
                case 254: seedLow = 167; break;
                default: seedLow = 62; break;
            }

            int mixed = blob2 ^ poolIndex;
            int evenKey = (mixed & 0xff) - seedLow;
            if (evenKey < 0) {
                evenKey += 256;
            }

            int oddKey = ((mixed & 0xffff) >>> 8) - seedLow;
            if (oddKey < 0) {
                oddKey += 256;
            }

            for (int i = 0; i < chars.length; i++) {
                if (i % 2 == 0) {
                    chars[i] = (char) (chars[i] ^ evenKey);
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 0xff;
                } else {
                    chars[i] = (char) (chars[i] ^ oddKey);
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 0xff;
                }
            }

            stringCache[stringIndex] = new String(chars).intern();
        }

        return stringCache[stringIndex];
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

/*
 * Shows a pop-up for one contact, looked up by the "name" argument, with the contact's photo or a
 * letter avatar, a group or individual icon, and actions to edit the profile, place a call or open
 * a WhatsApp chat. onCreateView binds the views, loads the contact and attaches the click
 * handlers, which share the phoneNumber and contactName fields. A call goes through a CALL_PHONE
 * runtime permission check, and a request with code 2 resumes in onRequestPermissionsResult before
 * callPhone dials. openWhatsApp gives numbers without "+" a dialling code chosen by matching the
 * locale's display country against a built-in list, then launches WhatsApp with a send link.
 * Failures in setup, dialling and launching are caught and passed to ErrorLogger with the class
 * name and a line number.
 */
package app.settings;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import app.avatar.LetterAvatar;
import app.chat.BitmapDecoder;
import app.chat.ChatDatabaseHelper;
import app.chat.CircleBitmaps;
import model.ChatContact;
import app.ui.listener.ErrorLogger;
import logging.ExceptionLog;
import app.util.PhoneNumberFormatter;

import com.quavoza.cbbackup.R;
import com.quavoza.cbbackup.activity.ProfileActivity;

import java.util.ArrayList;

public class ProfileContactDialog extends DialogFragment {
    /**
     * Built in onCreateView and used by every catch block here, including the static openWhatsApp
     * through dialog.reporter, so it is null until the view has been created.
     */
    public ExceptionLog reporter;
    /**
     * Used once, to load the contact named by the "name" argument.
     */
    public ChatDatabaseHelper profileStore;
    /**
     * Shown only when the stored contact has image bytes; otherwise initialIcon is shown instead,
     * so exactly one of the two is visible after a successful setup.
     */
    public ImageView photoIcon;
    public ImageView initialIcon;
    public Button editButton;
    public ImageView callIcon;
    public ImageView whatsappIcon;
    /**
     * Set only when the contact's groupFlag is non-null; otherwise it keeps whatever the layout
     * gives it.
     */
    public ImageView groupIcon;
    public TextView nameText;

    /**
     * Null when the stored contact has no phone, and the call and WhatsApp handlers then fall
     * back to contactName; a call to a "+" name sets it to that name.
     */
    public String phoneNumber;
    /**
     * Comes from the "name" argument and is the lookup key, the displayed text, the extra passed
     * to ProfileActivity, and the fallback number when it starts with "+".
     */
    public String contactName;

    /**
     * Inflates the layout and finds the views, then binds contact data and listeners only when
     * arguments exist. The window is sized whether or not arguments exist. Any exception inside
     * the try is logged and the inflated view is still returned, so a failure leaves a partly
     * bound dialog rather than a crash.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The last two arguments ensure LayoutParams are inflated
        // properly.
        View rootView = inflater.inflate(
                R.layout.dialog_pop_up_frag, container, false);
        photoIcon = rootView.findViewById(R.id.largeIcon_profile);
        initialIcon = rootView.findViewById(R.id.largeIcon_profile2);
        // Both helpers use requireActivity(), so this must run while the fragment is attached;
        // each new view creation makes fresh instances.
        reporter = new ExceptionLog(requireActivity());
        profileStore = new ChatDatabaseHelper(requireActivity());
        editButton = rootView.findViewById(R.id.edit_profile);
        callIcon = rootView.findViewById(R.id.call_icon);
        whatsappIcon = rootView.findViewById(R.id.whatsapp_icon);
        groupIcon = rootView.findViewById(R.id.group_icon);
        nameText = rootView.findViewById(R.id.name_text);

        try {
            if (getArguments() != null) {
                // The key must match the one the caller put in the bundle; the edit handler
                // forwards the same key to ProfileActivity.
                contactName = getArguments().getString("name");
                nameText.setText(contactName);
                // Declared final so the anonymous click handlers below can still read its
                // groupFlag when tapped.
                final ChatContact contact = profileStore.getContact(contactName);

                // Only a non-null stored number is copied, so phoneNumber otherwise stays null
                // until a "+" name is dialled.
                if (contact.contactNumber != null){
                    phoneNumber = contact.contactNumber;
                }

                // "Y" selects the group icon and any other non-null value the individual one. The
                // same flag gates both action handlers: with a null flag, taps on the call and
                // WhatsApp icons do nothing at all.
                if (contact.groupFlag != null) {
                    Drawable imgType;
                    if ("Y".equals(contact.groupFlag)) {
                        imgType = getResources().getDrawable(R.drawable.ic_group);
                    } else {
                        imgType = getResources().getDrawable(R.drawable.ic_individual);
                    }
                    groupIcon.setImageDrawable(imgType);
                }


                if (contact.image != null) {
                    photoIcon.setVisibility(View.VISIBLE);
                    initialIcon.setVisibility(View.GONE);
                    // The stored bytes are decoded and cropped to a circle before display.
                    Bitmap bitmapPhoto = BitmapDecoder.decodeBytes(contact.image);
                    Bitmap resizedPhoto = CircleBitmaps.toCircle(bitmapPhoto);
                    photoIcon.setImageBitmap(resizedPhoto);

                } else {
                    photoIcon.setVisibility(View.GONE);
                    initialIcon.setVisibility(View.VISIBLE);
                    // An empty name makes substring throw StringIndexOutOfBoundsException; the
                    // outer catch logs it, and the listeners below and the window sizing are then
                    // never set up.
                    String firstChar = contactName.substring(0, 1);

                    // Names that begin with "+" get no letter avatar, so initialIcon is visible
                    // with only what the layout gives it.
                    if (!"+".equals(firstChar)) {
                        LetterAvatar.AvatarFactory avatarFactory = LetterAvatar.builder();
                        int avatarColor = getResources().getColor(R.color.colorPrimary);
                        // The result of builder() is cast to AvatarBuilder to reach build; if it
                        // is another type, the ClassCastException is caught by the outer handler.
                        Drawable avatarImage = ((LetterAvatar.AvatarBuilder) avatarFactory).build(firstChar, avatarColor);
                        initialIcon.setImageDrawable(avatarImage);
                    }
                }

                editButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(requireActivity(), ProfileActivity.class);
                        intent.putExtra("name", contactName);
                        startActivity(intent);
                        // Dismissing after starting the activity keeps the pop-up from staying
                        // over the profile screen on return.
                        getDialog().dismiss();
                    }
                });


                // Group contacts get a refusal toast, individuals are dialled through the
                // permission check, and a contact with no number and no "+" name is told to set up
                // the profile.
                callIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (contact.groupFlag != null) {
                            if ("Y".equals(contact.groupFlag)) {
                                Toast.makeText(requireActivity(), "This action is not allowed for group", Toast.LENGTH_LONG).show();
                            } else {
                                //Do call
                                if (phoneNumber != null) {
                                    // Permission is checked on every tap. When it is missing, the
                                    // request is made and dialling resumes in
                                    // onRequestPermissionsResult, which reads the phoneNumber
                                    // field, so the number must already be stored there before the
                                    // request.
                                    boolean permCall = ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED;
                                    if (permCall) {
                                        callPhone(phoneNumber);
                                    } else {
                                        // Called on the fragment, not the activity, so the result
                                        // is delivered to this fragment's
                                        // onRequestPermissionsResult; code 2 is the value that
                                        // callback matches.
                                        requestPermissions(new String[] {Manifest.permission.CALL_PHONE}, 2);
                                    }
                                } else {
                                    // With no stored phone, a name starting with "+" is used
                                    // as the number to dial, through the permission step above.
                                    if (contactName.startsWith("+")) {
                                        phoneNumber = contactName;
                                        // Re-entering onClick recurses at most once, because
                                        // phoneNumber is now non-null and the second pass takes
                                        // the permission branch. For example, the name "+123"
                                        // stays in phoneNumber for later taps and for the
                                        // permission callback.
                                        onClick(view);
                                    } else {
                                        Toast.makeText(requireActivity(), "Please set up profile first", Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                        }
                    }
                });

                // Follows the same group and null-flag rules as the call handler but needs no
                // permission. A "+" name is passed directly and is not stored in phoneNumber.
                whatsappIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (contact.groupFlag != null) {
                            if ("Y".equals(contact.groupFlag)) {
                                Toast.makeText(requireActivity(), "This action is not allowed for group", Toast.LENGTH_LONG).show();
                            } else {
                                //open WA
                                if (phoneNumber != null) {
                                    // openWhatsApp is static, so this dialog is passed in to
                                    // supply the activity, the launch and the reporter.
                                    openWhatsApp(ProfileContactDialog.this, phoneNumber);
                                } else {
                                    if (contactName.startsWith("+")) {
                                        openWhatsApp(ProfileContactDialog.this, contactName);
                                    } else {
                                        Toast.makeText(requireActivity(), "Please set up profile first", Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                        }
                    }
                });
            }

            // Sizing runs inside the try, so a failure here (for example if getDialog() returns
            // null) is logged instead of thrown.
            int width = getResources().getDimensionPixelSize(R.dimen.popup_width);
            int height = getResources().getDimensionPixelSize(R.dimen.popup_height);
            getDialog().getWindow().setLayout(width, height);
        } catch (Exception ex) {
            // The line number is read from the current thread's stack at this point, not from ex's
            // own trace.
            int line = Thread.currentThread().getStackTrace()[2].getLineNumber();
            ErrorLogger.logException(ex, new StringBuilder().append(getClass().getSimpleName()).append(":: Line no.").append(line).append("::"), reporter);
        }

        return rootView;
    }

    /**
     * Only the first grant result is examined. Only request code 2 leads to a call. Any denial, or
     * an empty result array, shows the toast whatever the request code was.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            switch (requestCode) {
                case 2: {
                    // Uses the number stored in the field before the request was made, either the
                    // contact's number or a "+" name.
                    callPhone(phoneNumber);
                    break;
                }
                default: {
                    break;
                }
            }
        } else {
            Toast.makeText(requireActivity(), "No permission for Contacts", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A number containing "+" anywhere is used unchanged; otherwise it gets a country prefix
     * before the launch.
     */
    public static void openWhatsApp(ProfileContactDialog dialog, String smsNumber) {
        // Numbers without a "+" get the dialling code of the locale's display country.
        if (!smsNumber.contains("+")) {
            // getDisplayCountry gives the country name in the default locale's language, and it is
            // compared case-insensitively with the names in the list below.
            String country = dialog.requireActivity().getResources().getConfiguration().locale.getDisplayCountry();
            if (country != null){
                ArrayList<String> dial;
                String code;

                // Each entry is "country name,dialling code", and several countries share a code,
                // for example "Canada,+1" and "United States,+1".
                dial = new ArrayList<String>();
                dial.add("Afghanistan,+93");
                dial.add("Albania,+355");
                dial.add("Algeria,+213");
                dial.add("American Samoa,+1");
                dial.add("Andorra,+376");
                dial.add("Angola,+244");
                dial.add("Anguilla,+1");
                dial.add("Antigua & Barbuda,+1");
                dial.add("Argentina,+54");
                dial.add("Armenia,+374");
                dial.add("Aruba,+297");
                dial.add("Ascension Island,+247");
                dial.add("Australia,+61");
                dial.add("Austria,+43");
                dial.add("Azerbaijan,+994");
                dial.add("Bahamas,+1");
                dial.add("Bahrain,+973");
                dial.add("Bangladesh,+880");
                dial.add("Barbados,+1");
                dial.add("Belarus,+375");
                dial.add("Belgium,+32");
                dial.add("Belize,+501");
                dial.add("Benin,+229");
                dial.add("Bermuda,+1");
                dial.add("Bhutan,+975");
                dial.add("Bolivia,+591");
                dial.add("Bosnia & Herzegovina,+387");
                dial.add("Botswana,+267");
                dial.add("Brazil,+55");
                dial.add("British Indian Ocean Territory,+246");
                dial.add("British Virgin Islands,+1");
                dial.add("Brunei,+673");
                dial.add("Bulgaria,+359");
                dial.add("Burkina Faso,+226");
                dial.add("Burundi,+257");
                dial.add("Cambodia,+855");
                dial.add("Cameroon,+237");
                dial.add("Canada,+1");
                dial.add("Cape Verde,+238");
                dial.add("Caribbean Netherlands,+599");
                dial.add("Cayman Islands,+1");
                dial.add("Central African Republic,+236");
                dial.add("Chad,+235");
                dial.add("Chile,+56");
                dial.add("China,+86");
                dial.add("Christmas Island,+61");
                dial.add("Cocos (Keeling) Islands,+61");
                dial.add("Colombia,+57");
                dial.add("Comoros,+269");
                dial.add("Congo(DRC),+243");
                dial.add("Congo(Republic),+242");
                dial.add("Cook Islands,+682");
                dial.add("Costa Rica,+506");
                dial.add("Croatia,+385");
                dial.add("Cuba,+53");
                dial.add("Cura\u00e7ao,+599");
                dial.add("Cyprus,+357");
                dial.add("Czech Republic,+420");
                dial.add("C\u00f4te d\u2019Ivoire,+225");
                dial.add("Denmark,+45");
                dial.add("Djibouti,+253");
                dial.add("Dominica,+1");
                dial.add("Dominican Republic,+1");
                dial.add("Ecuador,+593");
                dial.add("Egypt,+20");
                dial.add("El Salvador,+503");
                dial.add("Equatorial Guinea,+240");
                dial.add("Eritrea,+291");
                dial.add("Estonia,+372");
                dial.add("Ethiopia,+251");
                dial.add("Falkland Islands(Islas Malvinas),+500");
                dial.add("Faroe Islands,+298");
                dial.add("Fiji,+679");
                dial.add("Finland,+358");
                dial.add("France,+33");
                dial.add("French Guiana,+594");
                dial.add("French Polynesia,+689");
                dial.add("Gabon,+241");
                dial.add("Gambia,+220");
                dial.add("Georgia,+995");
                dial.add("Germany,+49");
                dial.add("Ghana,+233");
                dial.add("Gibraltar,+350");
                dial.add("Greece,+30");
                dial.add("Greenland,+299");
                dial.add("Grenada,+1");
                dial.add("Guadeloupe,+590");
                dial.add("Guam,+1");
                dial.add("Guatemala,+502");
                dial.add("Guernsey,+44");
                dial.add("Guinea,+224");
                dial.add("Guinea-Bissau,+245");
                dial.add("Guyana,+592");
                dial.add("Haiti,+509");
                dial.add("Honduras,+504");
                dial.add("Hong Kong,+852");
                dial.add("Hungary,+36");
                dial.add("Iceland,+354");
                dial.add("India,+91");
                dial.add("Indonesia,+62");
                dial.add("Iran,+98");
                dial.add("Iraq,+964");
                dial.add("Ireland,+353");
                dial.add("Isle of Man,+44");
                dial.add("Israel,+972");
                dial.add("Italy,+39");
                dial.add("Jamaica,+1");
                dial.add("Japan,+81");
                dial.add("Jersey,+44");
                dial.add("Jordan,+962");
                dial.add("Kazakhstan,+7");
                dial.add("Kenya,+254");
                dial.add("Kiribati,+686");
                dial.add("Kuwait,+965");
                dial.add("Kyrgyzstan,+996");
                dial.add("Laos,+856");
                dial.add("Latvia,+371");
                dial.add("Lebanon,+961");
                dial.add("Lesotho,+266");
                dial.add("Liberia,+231");
                dial.add("Libya,+218");
                dial.add("Liechtenstein,+423");
                dial.add("Lithuania,+370");
                dial.add("Luxembourg,+352");
                dial.add("Macau,+853");
                dial.add("Macedonia(FYROM),+389");
                dial.add("Madagascar,+261");
                dial.add("Malawi,+265");
                dial.add("Malaysia,+60");
                dial.add("Maldives,+960");
                dial.add("Mali,+223");
                dial.add("Malta,+356");
                dial.add("Marshall Islands,+692");
                dial.add("Martinique,+596");
                dial.add("Mauritania,+222");
                dial.add("Mauritius,+230");
                dial.add("Mayotte,+262");
                dial.add("Mexico,+52");
                dial.add("Micronesia,+691");
                dial.add("Moldova,+373");
                dial.add("Monaco,+377");
                dial.add("Mongolia,+976");
                dial.add("Montenegro,+382");
                dial.add("Montserrat,+1");
                dial.add("Morocco,+212");
                dial.add("Mozambique,+258");
                dial.add("Myanmar(Burma),+95");
                dial.add("Namibia,+264");
                dial.add("Nauru,+674");
                dial.add("Nepal,+977");
                dial.add("Netherlands,+31");
                dial.add("New Caledonia,+687");
                dial.add("New Zealand,+64");
                dial.add("Nicaragua,+505");
                dial.add("Niger,+227");
                dial.add("Nigeria,+234");
                dial.add("Niue,+683");
                dial.add("Norfolk Island,+672");
                dial.add("North Korea,+850");
                dial.add("Northern Mariana Islands,+1");
                dial.add("Norway,+47");
                dial.add("Oman,+968");
                dial.add("Pakistan,+92");
                dial.add("Palau,+680");
                dial.add("Palestine,+970");
                dial.add("Panama,+507");
                dial.add("Papua New Guinea,+675");
                dial.add("Paraguay,+595");
                dial.add("Peru,+51");
                dial.add("Philippines,+63");
                dial.add("Poland,+48");
                dial.add("Portugal,+351");
                dial.add("Puerto Rico,+1");
                dial.add("Qatar,+974");
                dial.add("Romania,+40");
                dial.add("Russia,+7");
                dial.add("Rwanda,+250");
                dial.add("R\u00e9union,+262");
                dial.add("Samoa,+685");
                dial.add("San Marino,+378");
                dial.add("Saudi Arabia,+966");
                dial.add("Senegal,+221");
                dial.add("Serbia,+381");
                dial.add("Seychelles,+248");
                dial.add("Sierra Leone,+232");
                dial.add("Singapore,+65");
                dial.add("Sint Maarten,+1");
                dial.add("Slovakia,+421");
                dial.add("Slovenia,+386");
                dial.add("Solomon Islands,+677");
                dial.add("Somalia,+252");
                dial.add("South Africa,+27");
                dial.add("South Korea,+82");
                dial.add("South Sudan,+211");
                dial.add("Spain,+34");
                dial.add("Sri Lanka,+94");
                dial.add("St. Barth\u00e9lemy,+590");
                dial.add("St. Helena,+290");
                dial.add("St. Kitts & Nevis,+1");
                dial.add("St. Lucia,+1");
                dial.add("St. Martin,+590");
                dial.add("St. Pierre & Miquelon,+508");
                dial.add("St. Vincent & Grenadines,+1");
                dial.add("Sudan,+249");
                dial.add("Suriname,+597");
                dial.add("Svalbard & Jan Mayen,+47");
                dial.add("Swaziland,+268");
                dial.add("Sweden,+46");
                dial.add("Switzerland,+41");
                dial.add("Syria,+963");
                dial.add("S\u00e3o Tom\u00e9 & Pr\u00edncipe,+239");
                dial.add("Taiwan,+886");
                dial.add("Tajikistan,+992");
                dial.add("Tanzania,+255");
                dial.add("Thailand,+66");
                dial.add("Timor-Leste,+670");
                dial.add("Togo,+228");
                dial.add("Tokelau,+690");
                dial.add("Tonga,+676");
                dial.add("Trinidad & Tobago,+1");
                dial.add("Tristan da Cunha,+290");
                dial.add("Tunisia,+216");
                dial.add("Turkey,+90");
                dial.add("Turkmenistan,+993");
                dial.add("Turks & Caicos Islands,+1");
                dial.add("Tuvalu,+688");
                dial.add("U.S. Virgin Islands,+1");
                dial.add("Uganda,+256");
                dial.add("Ukraine,+380");
                dial.add("United Arab Emirates,+971");
                dial.add("United Kingdom,+44");
                dial.add("United States,+1");
                dial.add("Uruguay,+598");
                dial.add("Uzbekistan,+998");
                dial.add("Vanuatu,+678");
                dial.add("Vatican City,+39");
                dial.add("Venezuela,+58");
                dial.add("Vietnam,+84");
                dial.add("Wallis & Futuna,+681");
                dial.add("Western Sahara,+212");
                dial.add("Yemen,+967");
                dial.add("Zambia,+260");
                dial.add("Zimbabwe,+263");
                dial.add("\u00c5land Islands,+358");
                // Stays empty unless an entry's name matches the display country.
                code = "";

                // The loop scans the whole list without stopping, so if two entries had the same
                // name, the later one would win.
                for (String data : dial) {
                    if (data != "") {
                        if (data.contains(",")) {
                            // A limit of 2 splits only at the first comma, so "Canada,+1" yields
                            // "Canada" and "+1", and both parts are trimmed before use.
                            String[] split_string = data.split(",", 2);
                            if (split_string[0].trim().equalsIgnoreCase(country)) {
                                code = split_string[1].trim();
                            }
                        }
                    }
                }
                if (code != null){
                    // The formatter's result replaces smsNumber and is the value placed into the
                    // link.
                    smsNumber = PhoneNumberFormatter.format(code, smsNumber);
                }
            }
        }


        // The intent is restricted to the com.whatsapp package, and it is started only if that
        // package resolves it; if nothing resolves, the method returns silently with no toast.
        PackageManager packageManager = dialog.requireActivity().getPackageManager();
        Intent whatsappIntent = new Intent(Intent.ACTION_VIEW);
        try {
            // The number is appended as the phone query parameter without encoding.
            String url = "https://api.whatsapp.com/send?phone="+ smsNumber +"";
            whatsappIntent.setPackage("com.whatsapp");
            whatsappIntent.setData(Uri.parse(url));
            if (whatsappIntent.resolveActivity(packageManager) != null) {
                dialog.startActivity(whatsappIntent);
            }
        } catch (Exception ex){
            int line = Thread.currentThread().getStackTrace()[2].getLineNumber();
            // Logged with the dialog's class name and through the dialog's reporter, since this
            // static method has no instance of its own.
            ErrorLogger.logException(ex, new StringBuilder().append(dialog.getClass().getSimpleName()).append(":: Line no.").append(line).append("::"), dialog.reporter);
        }
    }

    /**
     * ACTION_CALL dials at once and needs CALL_PHONE, which is why the callers check or request it
     * first. Without the permission, startActivity throws a SecurityException, which is caught and
     * logged here.
     */
    public final void callPhone(String phoneNum) {
        try {
            Intent callIntent = new Intent(Intent.ACTION_CALL);

            callIntent.setData(Uri.parse("tel:" + phoneNum));
            startActivity(callIntent);
        } catch (Exception ex){
            int line = Thread.currentThread().getStackTrace()[2].getLineNumber();
            ErrorLogger.logException(ex, new StringBuilder().append(getClass().getSimpleName()).append(":: Line no.").append(line).append("::"), reporter);
        }
    }
}

/*
 * Shows and edits the signed-in user's profile. onStart copies the stored login preferences into
 * fields, and setValue pushes them into the form. The Save button validates name and phone, then
 * posts the whole form to the profile update endpoint. The city field is filled through a two-step
 * chooser, province first and then city. Both lists come from GET requests that are parsed on an
 * AsyncTask and cached in static collections, shared by every instance for the life of the
 * process. Every network call goes through the VolleySingleton queue under one of three tags. Each
 * dialog is shown before its request is queued and is closed or switched when the request answers.
 */
package id.co.ixnoria.news.app.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.fragment.app.Fragment;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.doomonafireball.betterpickers.datepicker.DatePickerBuilder;
import com.doomonafireball.betterpickers.datepicker.DatePickerDialogFragment.DatePickerDialogHandler;
import com.google.gson.Gson;

import id.co.ixnoria.news.app.Constant;
import id.co.ixnoria.news.app.R;
import id.co.ixnoria.news.app.gson.GSONProfileSubmit;
import id.co.ixnoria.news.app.services.UserAccount;
import id.co.ixnoria.news.app.services.Validation;
import id.co.ixnoria.news.app.util.Function;
import id.co.ixnoria.news.app.util.VolleySingleton;
import id.co.ixnoria.news.app.util.VolleyStringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileFragment extends Fragment {
  private static final String TAG = "ProfileFragment";

  private static final String TAG_PROFILE_SUBMIT = "profile_submit";
  private static final String TAG_PROVINCE = "province";
  private static final String TAG_CITY = "city";

  /**
   * Loaded from the login preferences in onStart. Username and email are not shown in the form,
   * but both are sent with every profile update.
   */
  private String username;
  private String email;
  private AppCompatEditText viewFullName;
  private String fullName;
  private AppCompatSpinner viewGender;
  private String gender;
  private AppCompatEditText viewBirthDate;
  private String birthDate;
  private AppCompatEditText viewPhone;
  private String phone;
  private AppCompatEditText viewAddress;
  private String address;
  private AppCompatEditText viewCity;
  private String city;
  private AppCompatButton viewSave;
  private String appId;

  /**
   * Parallel lists: the name at index i belongs to the id at index i, because startRequestProvince
   * appends to both in the same step. Being static, they survive fragment recreation, so provinces
   * are fetched only while the list is empty.
   */
  static ArrayList<String> provinces_id = new ArrayList<>();
  static ArrayList<String> provinces_name = new ArrayList<>();
  /**
   * City names cached per province id. A province is stored only when it returned at least one
   * city, so an empty answer is fetched again on the next pick.
   */
  private static HashMap<String, ArrayList<String>> cities = new HashMap<>();

  public ProfileFragment() {
    // Required empty public constructor
  }

  public static ProfileFragment newInstance() {
    return new ProfileFragment();
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    View view = inflater.inflate(R.layout.fragment_profile, container, false);

    viewFullName = view.findViewById(R.id.fullname);

    viewGender   = view.findViewById(R.id.gender);

    viewBirthDate= view.findViewById(R.id.birth_date);

    viewPhone    = view.findViewById(R.id.phone);

    viewAddress  = view.findViewById(R.id.address);

    viewCity     = view.findViewById(R.id.city);

    viewSave     = view.findViewById(R.id.save);

    return view;
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // Position 0 is the male label and position 1 the female label. setValue and
    // startProfileSubmit both rely on this order to map the stored gender code.
    ArrayList<String> genders = new ArrayList<>();
    genders.add(getString(R.string.label_gender_male));
    genders.add(getString(R.string.label_gender_female));
    // With no attached activity no adapter is set, and the spinner stays empty.
    if (getActivity() != null) {
      ArrayAdapter<String> itemsAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_gender, genders);
      itemsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
      viewGender.setAdapter(itemsAdapter);
    }

    viewBirthDate.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        DatePickerBuilder dpb = new DatePickerBuilder()
                .setFragmentManager(getFragmentManager())
                .setStyleResId(R.style.BetterPickersDialogFragment);
        dpb.addDatePickerDialogHandler(new DatePickerDialogHandler() {
          @Override
          public void onDialogDateSet(int reference, int year, int monthOfYear, int dayOfMonth) {
            // The picker's month is zero-based, hence the +1. Parts are not zero-padded, so 5
            // March 1990 arrives as monthOfYear 2 and is shown as 5-3-1990. This text is later
            // sent unchanged as birth_date.
            String stringDate = dayOfMonth + "-" + (monthOfYear+1) + "-" + year;
            viewBirthDate.setText(stringDate);
          }
        });
        dpb.show();
      }
    });

    // The province list opens when the field gains focus, not when it loses it.
    viewCity.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
          ProfileFragment.this.pickProvince();
        }
      }
    });

    // A tap on a field that already has focus fires no focus change, so the click listener is what
    // reopens the chooser in that case.
    viewCity.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        ProfileFragment.this.pickProvince();
      }
    });

    viewSave.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Null text is treated as an empty string, so validation always runs on a value.
        String mFullName = "";
        if (viewFullName.getText() != null) {
          mFullName = viewFullName.getText().toString();
        }

        String mPhone = "";
        if (viewPhone.getText() != null) {
          mPhone = viewPhone.getText().toString();
        }

        // Both checks run even when the first fails, so both fields can show their errors at once.
        // The request is sent only when neither check failed.
        boolean valid = true;
        Validation validation = new Validation();
        if (!validation.isLengthValid(mFullName)) {
          viewFullName.setError(getResources().getString(R.string.label_registrasi_fullname_character_length));
          valid = false;
        }

        if (!validation.isLengthValid(mPhone)) {
          viewPhone.setError(getResources().getString(R.string.label_registrasi_phone_validation));
          valid = false;
        }

        if (valid) {
          submitProfile();
        }
      }
    });
  }

  @Override
  public void onStart() {
    super.onStart();
    // Preferences are read on every start. startProfileSubmit also calls onStart after a
    // successful save, to reload the new values into the form.
    Map<String, String> loginPreference = Function.getLoginPreference(getActivity());
    username = loginPreference.get("login_states_username");
    email = loginPreference.get("login_states_email");
    fullName = loginPreference.get("login_states_fullname");
    gender = loginPreference.get("login_states_gender");
    birthDate = loginPreference.get("login_states_birth_date");
    phone = loginPreference.get("login_states_phone");
    address = loginPreference.get("login_states_address");
    city = loginPreference.get("login_states_city");
    appId = loginPreference.get("login_states_app_id");

    setValue();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    // All three tags are cancelled when the fragment is destroyed, so queued requests do not call
    // back into a destroyed fragment. A stop leaves them running, so their dialogs still close.
    VolleySingleton.getInstance(getActivity()).cancelPendingRequests(TAG_PROVINCE);
    VolleySingleton.getInstance(getActivity()).cancelPendingRequests(TAG_CITY);
    VolleySingleton.getInstance(getActivity()).cancelPendingRequests(TAG_PROFILE_SUBMIT);
  }

  /**
   * Overwrites whatever is typed in the form with the values loaded in onStart.
   */
  private void setValue() {
    viewFullName  .setText(fullName);
    // A stored gender of "1" selects position 0 (male), and any other value selects position 1.
    // startProfileSubmit maps back by adding one, so position 1 is sent as "2".
    viewGender    .setSelection(gender.equals("1") ? 0 : 1);
    viewBirthDate .setText(birthDate);
    viewPhone     .setText(phone);
    viewAddress   .setText(address);
    viewCity      .setText(city);
  }

  // Provinces - Cities
  private ProgressDialog pickProgress(String title, String message) {
    ProgressDialog progressDialog = new ProgressDialog(getContext());
    progressDialog.setTitle(title);
    progressDialog.setMessage(message);
    progressDialog.setIndeterminate(true);
    progressDialog.setCanceledOnTouchOutside(false);
    return progressDialog;
  }

  /**
   * With an empty cache this only starts the fetch. When the fetch succeeds, onPostExecute calls
   * pickProvince again, which now takes the else branch and shows the list. Choosing an entry
   * opens the city chooser for the id at the same index.
   */
  final void pickProvince() {
    if (provinces_id.size()  == 0) {
      ProgressDialog progressDialog = pickProgress("Propinsi", "Memuat Propinsi");
      startRequestProvince(progressDialog);
    } else {
      if (getActivity() != null && provinces_name != null) {
        int size = provinces_name.size();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Pilih Propinsi").setItems(provinces_name.toArray(new CharSequence[size]), new DialogInterface.OnClickListener() {
          @Override
          public void onClick(final DialogInterface dialog, int which) {
            pickCity(provinces_id.get(which));
            dialog.dismiss();
          }
        });
        builder.create().show();
      }
    }
  }

  @SuppressLint("StaticFieldLeak")
  private void startRequestProvince(final ProgressDialog dialog) {
    // The dialog is shown before the request is queued, and is dismissed in both the response and
    // error listeners.
    dialog.show();
    VolleyStringRequest volleyStringProvinceRequest = new VolleyStringRequest(Request.Method.GET, Constant.GET_PROVINCE, new Response.Listener<String>() {
      @Override
      public void onResponse(String response) {
        new AsyncTask<String, Void, Boolean>() {
          @Override
          protected Boolean doInBackground(String... strings) {
            // Both lists are cleared before parsing, so a new response replaces the cache instead
            // of appending to it. A JSON error midway keeps the entries parsed before it, and any
            // entry at all counts as success.
            provinces_id.clear();
            provinces_name.clear();
            try {
              JSONObject jsonObject     = new JSONObject(strings[0]);
              JSONArray jsonArrayResult = jsonObject.getJSONArray("response");
              for (int i = 0; i < jsonArrayResult.length(); i++) {
                JSONObject propinsiResult = jsonArrayResult.getJSONObject(i);
                String id_propinsi  = propinsiResult.getString("id_propinsi");
                String nama         = propinsiResult.getString("nama");

                provinces_id  .add(id_propinsi);
                provinces_name.add(nama);
              }
            } catch (JSONException e) {
              e.printStackTrace();
            }
            return provinces_id.size() != 0;
          }

          @Override
          protected void onPostExecute(Boolean status) {
            // On failure or an empty list nothing is shown, and the user has to tap the field
            // again to retry.
            if (status) {
              ProfileFragment.this.pickProvince();
            }
            dialog.dismiss();
          }
        }.execute(response);
      }

    }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError volleyError) {
        dialog.dismiss();
      }
    });
    // A province request still pending under the same tag is cancelled first, so only the newest
    // one delivers a response.
    VolleySingleton.getInstance(getContext()).cancelPendingRequests(TAG_PROVINCE);
    VolleySingleton.getInstance(getContext()).addToRequestQueue(volleyStringProvinceRequest, TAG_PROVINCE);
  }

  private void pickCity(final String province_id) {
    // Follows the same fetch-then-recall pattern as pickProvince, keyed by province id.
    if (!cities.containsKey(province_id)) {
      ProgressDialog progressDialog = pickProgress("Kota", "Memuat Kota");
      startRequestCity(progressDialog, province_id);
    } else {
      ArrayList<String> cityData = cities.get(province_id);
      if (getActivity() != null && cityData != null) {
        final CharSequence[] items = cityData.toArray(new CharSequence[cityData.size()]);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle("Pilih Kota")
                .setItems(items, new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(final DialogInterface dialog, final int which) {
                    // Only the city name is written to the field. The chosen province is not kept
                    // anywhere.
                    viewCity.setText(items[which]);
                    dialog.dismiss();
                  }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                  @Override
                  public void onCancel(final DialogInterface dialog) {
                    // Cancelling the city list reopens the province list, so a different province
                    // can be chosen.
                    pickProvince();
                  }
                });
        builder.create().show();
      }
    }
  }

  @SuppressLint("StaticFieldLeak")
  private void startRequestCity(final ProgressDialog dialog, final String province_id) {
    dialog.show();
    // The city URL is the province endpoint with "p/" and the province id appended.
    VolleyStringRequest volleyStringCityRequest = new VolleyStringRequest(Request.Method.GET, Constant.GET_PROVINCE + "p/" + province_id, new Response.Listener<String>() {
      @Override
      public void onResponse(String response) {
        new AsyncTask<String, Void, Boolean>() {
          @Override
          protected Boolean doInBackground(String... strings) {
            ArrayList<String> citiesData = new ArrayList<>();
            try {
              JSONObject jsonObject = new JSONObject(strings[0]);
              JSONArray jsonArrayResult = jsonObject.getJSONArray("response");
              for (int i = 0; i < jsonArrayResult.length(); i++) {
                JSONObject cityResult = jsonArrayResult.getJSONObject(i);
                String nama = cityResult.getString("nama");

                citiesData.add(nama);
              }
            } catch (JSONException e) {
              e.printStackTrace();
            }
            if (citiesData.size() != 0) {
              // Only non-empty results are cached. The put happens in doInBackground, before
              // onPostExecute calls pickCity again, so that call finds the key and shows the list.
              cities.put(province_id, citiesData);
            }
            return citiesData.size() != 0;
          }

          @Override
          protected void onPostExecute(Boolean status) {
            if (status) {
              ProfileFragment.this.pickCity(province_id);
            }
            dialog.dismiss();
          }
        }.execute(response);
      }

    }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError volleyError) {
        dialog.dismiss();
      }
    });
    // A city request still pending, for example for a province picked earlier, is cancelled before
    // this one is queued.
    VolleySingleton.getInstance(getContext()).cancelPendingRequests(TAG_CITY);
    VolleySingleton.getInstance(getContext()).addToRequestQueue(volleyStringCityRequest, TAG_CITY);
  }

  private void submitProfile() {
    // One SweetAlertDialog is created and shown here, then reused. The helpers below switch it in
    // place to progress, success or error instead of opening new dialogs.
    SweetAlertDialog progressDialog = new SweetAlertDialog(getActivity());
    progressDialog.show();
    startProfileSubmit(progressDialog);
  }

  private static void dialogSubmitProfileProgress(SweetAlertDialog pDialog) {
    pDialog.changeAlertType(SweetAlertDialog.PROGRESS_TYPE);
    pDialog.setTitleText("MEMROSES");
    pDialog.setContentText("Harap tunggu..");
    // Not cancelable while the request runs. The success and failed states make it cancelable
    // again.
    pDialog.setCancelable(false);
  }

  private static void dialogSubmitProfileSuccess(SweetAlertDialog pDialog, String message) {
    pDialog.changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
    pDialog.setTitleText("SUKSES");
    // message carries the server's success message. Null falls back to the default text.
    pDialog.setContentText(message == null ? "Berhasil menyimpan Profil" : message);
    pDialog.setCancelable(true);
    pDialog.setConfirmText("OK");
    pDialog.setConfirmClickListener(null);
  }

  private static void dialogSubmitProfileFailed(SweetAlertDialog pDialog, String errorDescription) {
    pDialog.changeAlertType(SweetAlertDialog.ERROR_TYPE);
    pDialog.setTitleText("GAGAL");
    String text = "Gagal menyimpan Profil.\nUlangi beberapa saat lagi.";
    // A null description, such as an exception with no message, falls back to the generic retry
    // text.
    pDialog.setContentText(errorDescription == null ? text : errorDescription);
    pDialog.setCancelable(true);
    pDialog.setConfirmText("OK");
    pDialog.setConfirmClickListener(null);
  }

  private void startProfileSubmit(final SweetAlertDialog pDialog) {
    // When the fragment is detached, no request is made and the dialog from submitProfile keeps
    // its initial state.
    if (getActivity() != null) {
      // With no network the dialog goes straight to the failed state and nothing is queued.
      if (!Function.isNetworkConnected(getActivity())) {
        dialogSubmitProfileFailed(pDialog, getString(R.string.title_no_connection));
      } else {
        dialogSubmitProfileProgress(pDialog);

        String mFullName = "";
        if (viewFullName.getText() != null) {
          mFullName = viewFullName.getText().toString();
        }

        // Spinner position plus one: position 0 is sent as "1" and position 1 as "2".
        final String mGender = String.valueOf(viewGender.getSelectedItemPosition() + 1);

        String mBirthDate = "";
        if (viewBirthDate.getText() != null) {
          mBirthDate = viewBirthDate.getText().toString();
        }

        String mPhone = "";
        if (viewPhone.getText() != null) {
          mPhone = viewPhone.getText().toString();
        }

        String mAddress = "";
        if (viewAddress.getText() != null) {
          mAddress = viewAddress.getText().toString();
        }

        String mCity = "";
        if (viewCity.getText() != null) {
          mCity = viewCity.getText().toString();
        }

        // These copies are used both for the POST params and for the local save after success. The
        // stored profile therefore matches what the server received, even if the form is edited
        // while the request is in flight.
        final String finalFullName = mFullName;
        final String finalBirthDate = mBirthDate;
        final String finalPhone = mPhone;
        final String finalAddress = mAddress;
        final String finalCity = mCity;
        VolleyStringRequest volleyStringRequest = new VolleyStringRequest(Request.Method.POST, Constant.URL_UPDATE_PROFILE, new Response.Listener<String>() {
          @Override
          public void onResponse(String s) {
            try {
              Gson gson = new Gson();
              GSONProfileSubmit gsonProfileSubmit = gson.fromJson(s, GSONProfileSubmit.class);
              // Only status 1 counts as success, and any other value shows the server's message as
              // an error. On success the copied values are saved locally, and onStart reloads them
              // into the form.
              if (gsonProfileSubmit.status == 1) {
                dialogSubmitProfileSuccess(pDialog, gsonProfileSubmit.message);

                // save profile
                new UserAccount(getContext()).saveAttributesUserProfile(finalFullName, mGender, finalBirthDate, finalPhone, finalAddress, finalCity);

                // update with latest data
                onStart();
              } else {
                dialogSubmitProfileFailed(pDialog, gsonProfileSubmit.message);
              }

            } catch (Exception error) {
              error.printStackTrace();
              // Any exception while parsing or handling the body, such as a body that is not valid
              // JSON, ends in the failed state. The exception's message is shown, or the default
              // text when it has none.
              dialogSubmitProfileFailed(pDialog, error.getMessage());
            }
          }
        }, new Response.ErrorListener() {
          @Override
          public void onErrorResponse(VolleyError volleyError) {
            // Network and HTTP errors are turned into display text by Function.parseVolleyError.
            dialogSubmitProfileFailed(pDialog, Function.parseVolleyError(volleyError));
          }
        }) {
          @Override
          protected Map<String, String> getParams() {
            Map<String, String> mParams = new HashMap<>();
            // Username and email come from the fields loaded in onStart, not from the form.
            mParams.put("username"	  , username);
            mParams.put("email"		  , email);
            mParams.put("fullname"	, finalFullName);
            mParams.put("gender"		  , mGender);
            mParams.put("birth_date"	, finalBirthDate);
            mParams.put("phone"		  , finalPhone);
            mParams.put("address"	  , finalAddress);
            mParams.put("city"		    , finalCity);
            return mParams;
          }
        };
        // A submit still pending under the same tag is cancelled, so only the latest one stays
        // queued.
        VolleySingleton.getInstance(getActivity()).cancelPendingRequests(TAG_PROFILE_SUBMIT);
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(volleyStringRequest, TAG_PROFILE_SUBMIT);
      }
    }
  }
}

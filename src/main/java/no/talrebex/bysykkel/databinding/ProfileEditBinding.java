/*
 * Two-way binds a profile edit form to a ProfileEditViewModel: four text inputs and three
 * checkboxes are filled from MutableLiveData and write user changes back through
 * InverseBindingListener fields, while form-invalid, loading and a field-error LiveData drive
 * enabled state, visibility and helper text. Each LiveData is observed as one of ten local fields;
 * a change routes through onFieldChange to a handler that sets one dirty bit. executeBindings
 * takes and clears the bits, re-reads only the dirty LiveData and then updates the matching views.
 * Save-button clicks go through a ClickCallbackImpl to checkDeactivationBlockers.
 */
package no.talrebex.bysykkel.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.CompoundButtonBindingAdapter;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import no.talrebex.bysykkel.binding.callback.ClickCallbackImpl;
import no.talrebex.bysykkel.ui.profile.edit.FieldError;
import no.talrebex.bysykkel.ui.profile.edit.HelperTextBinder;
import no.talrebex.bysykkel.ui.profile.edit.ProfileEditViewModel;

public class ProfileEditBinding extends FragmentProfileEditBinding implements ClickCallbackImpl.ClickCallback {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Gives the gender label, web link and toolbar views fixed slots 15, 16 and 14 so mapBindings
     * can find them by id; slot 14 is then bound as an included layout.
     */
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(no.talrebex.bysykkel.trondheim.R.id.profile_edit_gender_label, 15);
        sViewsWithIds.put(no.talrebex.bysykkel.trondheim.R.id.profile_web_link, 16);
        sViewsWithIds.put(no.talrebex.bysykkel.trondheim.R.id.profile_edit_toolbar, 14);
    }

    /**
     * Null when slot 14 came back empty from mapBindings.
     */
    private final IncludedSectionBinding mIncludedLayout;
    private final LinearLayout mRootLayout;

    /**
     * Writes the first checkbox's checked state into getCheckedFirst whenever the user toggles it;
     * executeBindings attaches it on the invalidate-all pass. It reads profileEditViewModel at
     * event time, so it follows a view model set later. With a null view model or a null LiveData
     * the change is dropped and only the checkbox shows it.
     */
    private InverseBindingListener firstCheckBoxListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of firstCheckBox.checked
            //         is profileEditViewModel.getCheckedFirst()
            boolean isChecked = firstCheckBox.isChecked();
            // profileEditViewModel
            ProfileEditViewModel profileEditViewModel = ProfileEditBinding.this.profileEditViewModel;
            // profileEditViewModel != null
            boolean profileEditViewModelJavaLangObjectNull = false;
            // profileEditViewModel.getCheckedFirst()
            MutableLiveData<Boolean> profileEditViewModelCheckedFirst = null;

            profileEditViewModelJavaLangObjectNull = (profileEditViewModel) != (null);
            if (profileEditViewModelJavaLangObjectNull) {



                profileEditViewModelCheckedFirst = profileEditViewModel.getCheckedFirst();

                if (profileEditViewModelCheckedFirst != null) {
                    // MutableLiveData.setValue requires the main thread, which holds because the
                    // checkbox fires this listener there.
                    profileEditViewModelCheckedFirst.setValue(isChecked);
                }
            }
        }
    };
    /**
     * Same rule as the first checkbox listener, writing into getCheckedSecond.
     */
    private InverseBindingListener secondCheckBoxListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of secondCheckBox.checked
            //         is profileEditViewModel.getCheckedSecond()
            boolean isChecked = secondCheckBox.isChecked();
            // profileEditViewModel
            ProfileEditViewModel profileEditViewModel = ProfileEditBinding.this.profileEditViewModel;
            // profileEditViewModel != null
            boolean profileEditViewModelJavaLangObjectNull = false;
            // profileEditViewModel.getCheckedSecond()
            MutableLiveData<Boolean> profileEditViewModelCheckedSecond = null;

            profileEditViewModelJavaLangObjectNull = (profileEditViewModel) != (null);
            if (profileEditViewModelJavaLangObjectNull) {



                profileEditViewModelCheckedSecond = profileEditViewModel.getCheckedSecond();

                if (profileEditViewModelCheckedSecond != null) {
                    profileEditViewModelCheckedSecond.setValue(isChecked);
                }
            }
        }
    };
    /**
     * Same rule as the first checkbox listener, writing into getCheckedThird.
     */
    private InverseBindingListener thirdCheckBoxListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of thirdCheckBox.checked
            //         is profileEditViewModel.getCheckedThird()
            boolean isChecked = thirdCheckBox.isChecked();
            // profileEditViewModel
            ProfileEditViewModel profileEditViewModel = ProfileEditBinding.this.profileEditViewModel;
            // profileEditViewModel != null
            boolean profileEditViewModelJavaLangObjectNull = false;
            // profileEditViewModel.getCheckedThird()
            MutableLiveData<Boolean> profileEditViewModelCheckedThird = null;

            profileEditViewModelJavaLangObjectNull = (profileEditViewModel) != (null);
            if (profileEditViewModelJavaLangObjectNull) {



                profileEditViewModelCheckedThird = profileEditViewModel.getCheckedThird();

                if (profileEditViewModelCheckedThird != null) {
                    profileEditViewModelCheckedThird.setValue(isChecked);
                }
            }
        }
    };
    /**
     * Called by the TextWatcher that setTextWatcher installs on firstTextInput, once per edit; it
     * copies the current text as a String into getTextFirst. A null view model or LiveData drops
     * the edit. TextViewBindingAdapter.setText skips text that has not changed, so when the rebind
     * pushes this value back to the field it does not retype it.
     */
    private InverseBindingListener firstTextListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            //         is profileEditViewModelTextFirst.setValue(text of firstTextInput)
            // profileEditViewModel
            ProfileEditViewModel profileEditViewModel = ProfileEditBinding.this.profileEditViewModel;
            // text of firstTextInput
            String firstTextInputGetValue = TextViewBindingAdapter.getTextString(firstTextInput);
            // profileEditViewModel != null
            boolean profileEditViewModelJavaLangObjectNull = false;
            // profileEditViewModel.getTextFirst()
            MutableLiveData<String> profileEditViewModelTextFirst = null;

            profileEditViewModelJavaLangObjectNull = (profileEditViewModel) != (null);
            if (profileEditViewModelJavaLangObjectNull) {



                profileEditViewModelTextFirst = profileEditViewModel.getTextFirst();

                if (profileEditViewModelTextFirst != null) {
                    profileEditViewModelTextFirst.setValue(firstTextInputGetValue);
                }
            }
        }
    };
    /**
     * Same rule as firstTextListener, copying secondTextInput into getTextSecond.
     */
    private InverseBindingListener secondTextListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            //         is profileEditViewModelTextSecond.setValue(text of secondTextInput)
            // profileEditViewModel
            ProfileEditViewModel profileEditViewModel = ProfileEditBinding.this.profileEditViewModel;
            // text of secondTextInput
            String secondTextInputGetValue = TextViewBindingAdapter.getTextString(secondTextInput);
            // profileEditViewModel != null
            boolean profileEditViewModelJavaLangObjectNull = false;
            // profileEditViewModel.getTextSecond()
            MutableLiveData<String> profileEditViewModelTextSecond = null;

            profileEditViewModelJavaLangObjectNull = (profileEditViewModel) != (null);
            if (profileEditViewModelJavaLangObjectNull) {



                profileEditViewModelTextSecond = profileEditViewModel.getTextSecond();

                if (profileEditViewModelTextSecond != null) {
                    profileEditViewModelTextSecond.setValue(secondTextInputGetValue);
                }
            }
        }
    };
    /**
     * Same rule as firstTextListener, copying thirdTextInput into getTextThird.
     */
    private InverseBindingListener thirdTextListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            //         is profileEditViewModelTextThird.setValue(text of thirdTextInput)
            // profileEditViewModel
            ProfileEditViewModel profileEditViewModel = ProfileEditBinding.this.profileEditViewModel;
            // text of thirdTextInput
            String thirdTextInputGetValue = TextViewBindingAdapter.getTextString(thirdTextInput);
            // profileEditViewModel != null
            boolean profileEditViewModelJavaLangObjectNull = false;
            // profileEditViewModel.getTextThird()
            MutableLiveData<String> profileEditViewModelTextThird = null;

            profileEditViewModelJavaLangObjectNull = (profileEditViewModel) != (null);
            if (profileEditViewModelJavaLangObjectNull) {



                profileEditViewModelTextThird = profileEditViewModel.getTextThird();

                if (profileEditViewModelTextThird != null) {
                    profileEditViewModelTextThird.setValue(thirdTextInputGetValue);
                }
            }
        }
    };
    /**
     * Same rule as firstTextListener, copying fourthTextInput into getTextFourth.
     */
    private InverseBindingListener fourthTextListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            //         is profileEditViewModelTextFourth.setValue(text of fourthTextInput)
            // profileEditViewModel
            ProfileEditViewModel profileEditViewModel = ProfileEditBinding.this.profileEditViewModel;
            // text of fourthTextInput
            String fourthTextInputGetValue = TextViewBindingAdapter.getTextString(fourthTextInput);
            // profileEditViewModel != null
            boolean profileEditViewModelJavaLangObjectNull = false;
            // profileEditViewModel.getTextFourth()
            MutableLiveData<String> profileEditViewModelTextFourth = null;

            profileEditViewModelJavaLangObjectNull = (profileEditViewModel) != (null);
            if (profileEditViewModelJavaLangObjectNull) {



                profileEditViewModelTextFourth = profileEditViewModel.getTextFourth();

                if (profileEditViewModelTextFourth != null) {
                    profileEditViewModelTextFourth.setValue(fourthTextInputGetValue);
                }
            }
        }
    };
    /**
     * Bits 0x1 to 0x200 are set by the ten onChange handlers, 0x400 by setViewModel and 0x800 by
     * invalidateAll. The starting value of -1 is replaced in the constructor by invalidateAll.
     */
    private long mDirtyFlags = -1L;
    public ProfileEditBinding(DataBindingComponent bindingComponent, View view) {
        // Seventeen slots: 0 is the root, 1 to 13 are tagged views and 14 to 16 come from
        // sViewsWithIds.
        this(bindingComponent, view, ViewDataBinding.mapBindings(bindingComponent, view, 17, sIncludes, sViewsWithIds));
    }

    private ProfileEditBinding(DataBindingComponent bindingComponent, View view, Object[] bindings) {
        // A local field count of 10 matches onFieldChange's cases 0 to 9 and the registration ids
        // 0 to 9 used in executeBindings.
        super(bindingComponent, view, 10
                , (CheckBox) bindings[11]
                , (CheckBox) bindings[10]
                , (CheckBox) bindings[12]
                , (Button) bindings[13]
                , (TextInputEditText) bindings[6]
                , (TextInputLayout) bindings[5]
                , (TextInputEditText) bindings[4]
                , (TextInputLayout) bindings[3]
                , (TextView) bindings[15]
                , (AppCompatSpinner) bindings[9]
                , (TextInputEditText) bindings[2]
                , (TextInputLayout) bindings[1]
                , (TextInputEditText) bindings[8]
                , (TextInputLayout) bindings[7]
                , (TextView) bindings[16]
        );
        this.firstCheckBox.setTag(null);
        this.secondCheckBox.setTag(null);
        this.thirdCheckBox.setTag(null);
        this.saveButton.setTag(null);
        // bind is called only for a present view, so a layout without it leaves mIncludedLayout
        // null rather than failing.
        this.mIncludedLayout = bindings[14] != null ? IncludedSectionBinding.bind((View) bindings[14]) : null;
        this.mRootLayout = (LinearLayout) bindings[0];
        this.mRootLayout.setTag(null);
        this.firstTextInput.setTag(null);
        this.firstTextInputLayout.setTag(null);
        this.secondTextInput.setTag(null);
        this.secondTextInputLayout.setTag(null);
        this.genderSpinner.setTag(null);
        this.thirdTextInput.setTag(null);
        this.thirdTextInputLayout.setTag(null);
        this.fourthTextInput.setTag(null);
        this.fourthTextInputLayout.setTag(null);
        setRootTag(view);
        // listeners
        mCallback = new ClickCallbackImpl(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x800 is part of every mask in executeBindings, so a full invalidation re-reads all
            // ten LiveData, refreshes every view and re-attaches the listeners.
            mDirtyFlags = 0x800L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId selects the handler; an id outside 0 to 9 returns false, so no rebind is
        // requested.
        switch (localFieldId) {
            case 0:
                return onChangeViewModelTextFirst((MutableLiveData<String>) object, fieldId);
            case 1:
                return onChangeViewModelCheckedFirst((MutableLiveData<Boolean>) object, fieldId);
            case 2:
                return onChangeViewModelFormInvalid((LiveData<Boolean>) object, fieldId);
            case 3:
                return onChangeViewModelTextThird((MutableLiveData<String>) object, fieldId);
            case 4:
                return onChangeViewModelSpinner((LiveData<FieldError>) object, fieldId);
            case 5:
                return onChangeViewModelTextSecond((MutableLiveData<String>) object, fieldId);
            case 6:
                return onChangeViewModelTextFourth((MutableLiveData<String>) object, fieldId);
            case 7:
                return onChangeViewModelLoading((MutableLiveData<Boolean>) object, fieldId);
            case 8:
                return onChangeViewModelCheckedSecond((MutableLiveData<Boolean>) object, fieldId);
            case 9:
                return onChangeViewModelCheckedThird((MutableLiveData<Boolean>) object, fieldId);
        }
        return false;
    }

    /**
     * Each handler marks its bit only for fieldId 0; any other fieldId returns false and leaves
     * mDirtyFlags unchanged.
     */
    private boolean onChangeViewModelTextFirst(MutableLiveData<String> ViewModelTextFirst, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                    mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }

    private boolean onChangeViewModelCheckedFirst(MutableLiveData<Boolean> ViewModelCheckedFirst, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                    mDirtyFlags |= 0x2L;
                }
                return true;
            }
        }
        return false;
    }

    private boolean onChangeViewModelFormInvalid(LiveData<Boolean> ViewModelFormInvalid, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                    mDirtyFlags |= 0x4L;
                }
                return true;
            }
        }
        return false;
    }

    private boolean onChangeViewModelTextThird(MutableLiveData<String> ViewModelTextThird, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                    mDirtyFlags |= 0x8L;
                }
                return true;
            }
        }
        return false;
    }

    private boolean onChangeViewModelSpinner(LiveData<FieldError> ViewModelSpinner, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                    mDirtyFlags |= 0x10L;
                }
                return true;
            }
        }
        return false;
    }

    private boolean onChangeViewModelTextSecond(MutableLiveData<String> ViewModelTextSecond, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                    mDirtyFlags |= 0x20L;
                }
                return true;
            }
        }
        return false;
    }

    private boolean onChangeViewModelTextFourth(MutableLiveData<String> ViewModelTextFourth, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                    mDirtyFlags |= 0x40L;
                }
                return true;
            }
        }
        return false;
    }

    private boolean onChangeViewModelLoading(MutableLiveData<Boolean> ViewModelLoading, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                    mDirtyFlags |= 0x80L;
                }
                return true;
            }
        }
        return false;
    }

    private boolean onChangeViewModelCheckedSecond(MutableLiveData<Boolean> ViewModelCheckedSecond, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                    mDirtyFlags |= 0x100L;
                }
                return true;
            }
        }
        return false;
    }

    private boolean onChangeViewModelCheckedThird(MutableLiveData<Boolean> ViewModelCheckedThird, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                    mDirtyFlags |= 0x200L;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * 0x400 is in every read mask, so a new view model re-reads and re-registers all ten LiveData.
     * It is not in 0x800, so the listeners are not re-attached; they already read this field when
     * they fire.
     */
    @Override
    public void setViewModel(ProfileEditViewModel ViewModel) {
        this.profileEditViewModel = ViewModel;
        synchronized (this) {
            mDirtyFlags |= 0x400L;
        }
        notifyPropertyChanged(10);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // Only the viewModel id is accepted; anything else reports false to the caller.
        if (no.talrebex.bysykkel.BR.viewModel == variableId) {
            setViewModel((ProfileEditViewModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copy-and-clear under the lock: a change that arrives while the views update sets its bit
        // for the next pass instead of being lost.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        ProfileEditViewModel ViewModel = this.profileEditViewModel;
        // Field refs
        MutableLiveData<String> ViewModelTextFirst = null;
        LiveData<Boolean> ViewModelFormInvalid = null;
        MutableLiveData<String> ViewModelTextSecond = null;
        MutableLiveData<String> ViewModelTextFourth = null;
        MutableLiveData<String> ViewModelTextThird = null;
        MutableLiveData<Boolean> ViewModelCheckedFirst = null;
        MutableLiveData<Boolean> ViewModelCheckedSecond = null;
        LiveData<FieldError> ViewModelSpinner = null;
        MutableLiveData<Boolean> ViewModelCheckedThird = null;
        MutableLiveData<Boolean> ViewModelLoading = null;
        // Values from ViewModel
        String ViewModelTextSecondValue = null;
        String ViewModelTextFirstValue = null;
        Boolean ViewModelFormInvalidValue = null;
        boolean ViewModelFormInvalidBoolean = false;
        String ViewModelTextThirdValue = null;
        FieldError ViewModelSpinnerValue = null;
        Boolean ViewModelLoadingValue = null;
        Boolean ViewModelCheckedSecondValue = null;
        boolean ViewModelCheckedSecondBoolean = false;
        boolean ViewModelFormInvalid1 = false;
        boolean ViewModelLoadingBoolean = false;
        int ViewModelLoading1ViewVISIBLEViewGONE = 0;
        Boolean ViewModelCheckedFirstValue = null;
        String ViewModelTextFourthValue = null;
        boolean ViewModelCheckedThirdBoolean = false;
        Boolean ViewModelCheckedThirdValue = null;
        boolean ViewModelCheckedFirstBoolean = false;

        // 0xfff covers every bit mDirtyFlags can hold, so the reads are skipped only when nothing
        // is dirty.
        if ((dirtyFlags & 0xfffL) != 0) {
            // 0xc01 = 0x800 | 0x400 | 0x1: a full invalidation, a new view model or a set 0x1 bit
            // re-runs this read and the setText on fourthTextInput that uses the same mask.
            if ((dirtyFlags & 0xc01L) != 0) {
                if (ViewModel != null) {

                    // read ViewModel.textFourth
                    ViewModelTextFourth = ViewModel.getTextFourth();
                }
                // Registering under a local field id replaces whatever LiveData was observed under
                // that id before, so the old view model's data stops triggering rebinds; passing
                // null leaves nothing observed there.
                updateLiveDataRegistration(0, ViewModelTextFourth);


                if (ViewModelTextFourth != null) {
                    // read ViewModel.textFourth.getValue()
                    ViewModelTextFourthValue = ViewModelTextFourth.getValue();
                }
            }
            if ((dirtyFlags & 0xc02L) != 0) {
                if (ViewModel != null) {

                    // read ViewModel.checkedFirst
                    ViewModelCheckedFirst = ViewModel.getCheckedFirst();
                }
                updateLiveDataRegistration(1, ViewModelCheckedFirst);


                if (ViewModelCheckedFirst != null) {
                    // read ViewModel.checkedFirst.getValue()
                    ViewModelCheckedFirstValue = ViewModelCheckedFirst.getValue();
                }


                // read safeUnbox(ViewModel.checkedFirst.getValue())
                ViewModelCheckedFirstBoolean = safeUnbox(ViewModelCheckedFirstValue);
            }
            if ((dirtyFlags & 0xc04L) != 0) {
                if (ViewModel != null) {

                    // read ViewModel.formInvalid
                    ViewModelFormInvalid = ViewModel.getFormInvalid();
                }
                updateLiveDataRegistration(2, ViewModelFormInvalid);


                if (ViewModelFormInvalid != null) {
                    // read ViewModel.formInvalid.getValue()
                    ViewModelFormInvalidValue = ViewModelFormInvalid.getValue();
                }


                // read safeUnbox(ViewModel.formInvalid.getValue())
                ViewModelFormInvalidBoolean = safeUnbox(ViewModelFormInvalidValue);
                // read !safeUnbox(ViewModel.formInvalid.getValue())
                ViewModelFormInvalid1 = !ViewModelFormInvalidBoolean;
            }
            if ((dirtyFlags & 0xc08L) != 0) {
                if (ViewModel != null) {

                    // read ViewModel.textSecond
                    ViewModelTextSecond = ViewModel.getTextSecond();
                }
                updateLiveDataRegistration(3, ViewModelTextSecond);


                if (ViewModelTextSecond != null) {
                    // read ViewModel.textSecond.getValue()
                    ViewModelTextSecondValue = ViewModelTextSecond.getValue();
                }


            }
            // Reads getSecondFieldError; the value is kept boxed because HelperTextBinder receives
            // the FieldError itself, null included.
            if ((dirtyFlags & 0xc10L) != 0) {
                if (ViewModel != null) {

                    // read ViewModel.secondFieldError
                    ViewModelSpinner = ViewModel.getSecondFieldError();
                }
                updateLiveDataRegistration(4, ViewModelSpinner);


                if (ViewModelSpinner != null) {
                    // read ViewModel.secondFieldError.getValue()
                    ViewModelSpinnerValue = ViewModelSpinner.getValue();
                }
            }
            if ((dirtyFlags & 0xc20L) != 0) {
                if (ViewModel != null) {

                    // read ViewModel.textThird
                    ViewModelTextThird = ViewModel.getTextThird();
                }
                updateLiveDataRegistration(5, ViewModelTextThird);


                if (ViewModelTextThird != null) {
                    // read ViewModel.textThird.getValue()
                    ViewModelTextThirdValue = ViewModelTextThird.getValue();
                }
            }
            if ((dirtyFlags & 0xc40L) != 0) {
                if (ViewModel != null) {

                    // read ViewModel.textFirst
                    ViewModelTextFirst = ViewModel.getTextFirst();
                }
                updateLiveDataRegistration(6, ViewModelTextFirst);


                if (ViewModelTextFirst != null) {
                    // read ViewModel.textFirst.getValue()
                    ViewModelTextFirstValue = ViewModelTextFirst.getValue();
                }
            }
            // 0xc80 = 0x800 | 0x400 | 0x80; the loading value sets the visibility chosen below.
            if ((dirtyFlags & 0xc80L) != 0) {
                if (ViewModel != null) {

                    // read ViewModel.loading
                    ViewModelLoading = ViewModel.getLoading();
                }
                updateLiveDataRegistration(7, ViewModelLoading);


                if (ViewModelLoading != null) {
                    // read ViewModel.loading.getValue()
                    ViewModelLoadingValue = ViewModelLoading.getValue();
                }


                // read safeUnbox(ViewModel.loading.getValue())
                ViewModelLoadingBoolean = safeUnbox(ViewModelLoadingValue);
                if ((dirtyFlags & 0xc80L) != 0) {
                    if (ViewModelLoadingBoolean) {
                        dirtyFlags |= 0x2000L;
                    } else {
                        dirtyFlags |= 0x1000L;
                    }
                }


                // read ViewModel.loading.getValue() ? View.VISIBLE : View.GONE
                ViewModelLoading1ViewVISIBLEViewGONE = ViewModelLoadingBoolean ? View.VISIBLE : View.GONE;
            }
            // 0xd00 = 0x800 | 0x400 | 0x100, so only the 0x100 bit or a full or view-model change
            // reaches the second checkbox.
            if ((dirtyFlags & 0xd00L) != 0) {
                if (ViewModel != null) {

                    // read ViewModel.checkedSecond
                    ViewModelCheckedSecond = ViewModel.getCheckedSecond();
                }
                updateLiveDataRegistration(8, ViewModelCheckedSecond);


                if (ViewModelCheckedSecond != null) {
                    // read ViewModel.checkedSecond.getValue()
                    ViewModelCheckedSecondValue = ViewModelCheckedSecond.getValue();
                }


                // read safeUnbox(ViewModel.checkedSecond.getValue())
                ViewModelCheckedSecondBoolean = safeUnbox(ViewModelCheckedSecondValue);
            }
            // 0xe00 = 0x800 | 0x400 | 0x200, the same pattern for the third checkbox.
            if ((dirtyFlags & 0xe00L) != 0) {
                if (ViewModel != null) {

                    // read ViewModel.checkedThird
                    ViewModelCheckedThird = ViewModel.getCheckedThird();
                }
                updateLiveDataRegistration(9, ViewModelCheckedThird);


                if (ViewModelCheckedThird != null) {
                    // read ViewModel.checkedThird.getValue()
                    ViewModelCheckedThirdValue = ViewModelCheckedThird.getValue();
                }


                // read safeUnbox(ViewModel.checkedThird.getValue())
                ViewModelCheckedThirdBoolean = safeUnbox(ViewModelCheckedThirdValue);
            }
        }

        // Each view update below uses the same mask as the read that fills its value, so it never
        // applies a local that was skipped and still holds its default.
        if ((dirtyFlags & 0xc02L) != 0) {

            CompoundButtonBindingAdapter.setChecked(this.firstCheckBox, ViewModelCheckedFirstBoolean);
        }
        if ((dirtyFlags & 0x800L) != 0) {

            // Runs only on the 0x800 pass, on construction and after invalidateAll, so listeners
            // are attached once rather than on every data change; the null before and after
            // callbacks leave only the inverse listener active.
            CompoundButtonBindingAdapter.setListeners(this.firstCheckBox, (null), this.firstCheckBoxListener);
            CompoundButtonBindingAdapter.setListeners(this.secondCheckBox, (null), this.secondCheckBoxListener);
            CompoundButtonBindingAdapter.setListeners(this.thirdCheckBox, (null), this.thirdCheckBoxListener);
            this.saveButton.setOnClickListener(mCallback);
            // Only the last argument is set, so each edit reaches the model through the
            // text-changed listener alone.
            TextViewBindingAdapter.setTextWatcher(this.firstTextInput, (null), (null), (null), firstTextListener);
            TextViewBindingAdapter.setTextWatcher(this.secondTextInput, (null), (null), (null), secondTextListener);
            TextViewBindingAdapter.setTextWatcher(this.thirdTextInput, (null), (null), (null), thirdTextListener);
            TextViewBindingAdapter.setTextWatcher(this.fourthTextInput, (null), (null), (null), fourthTextListener);
        }
        if ((dirtyFlags & 0xd00L) != 0) {

            CompoundButtonBindingAdapter.setChecked(this.secondCheckBox, ViewModelCheckedSecondBoolean);
        }
        if ((dirtyFlags & 0xe00L) != 0) {

            CompoundButtonBindingAdapter.setChecked(this.thirdCheckBox, ViewModelCheckedThirdBoolean);
        }
        if ((dirtyFlags & 0xc80L) != 0) {

            // The third checkbox shows only while loading is true and is removed from layout
            // otherwise.
            this.thirdCheckBox.setVisibility(ViewModelLoading1ViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0xc40L) != 0) {

            TextViewBindingAdapter.setText(this.firstTextInput, ViewModelTextFirstValue);
        }
        if ((dirtyFlags & 0xc04L) != 0) {

            // All five input widgets share one enabled flag from the form-invalid read, so they
            // turn on and off together.
            this.firstTextInputLayout.setEnabled(ViewModelFormInvalid1);
            this.secondTextInputLayout.setEnabled(ViewModelFormInvalid1);
            this.genderSpinner.setEnabled(ViewModelFormInvalid1);
            this.thirdTextInputLayout.setEnabled(ViewModelFormInvalid1);
            this.fourthTextInputLayout.setEnabled(ViewModelFormInvalid1);
        }
        if ((dirtyFlags & 0xc08L) != 0) {

            TextViewBindingAdapter.setText(this.secondTextInput, ViewModelTextSecondValue);
        }
        if ((dirtyFlags & 0xc10L) != 0) {

            // The FieldError is passed through as read, null when the view model or its LiveData
            // is null.
            HelperTextBinder.setFieldError(this.secondTextInputLayout, ViewModelSpinnerValue);
        }
        if ((dirtyFlags & 0xc20L) != 0) {

            TextViewBindingAdapter.setText(this.thirdTextInput, ViewModelTextThirdValue);
        }
        if ((dirtyFlags & 0xc01L) != 0) {

            TextViewBindingAdapter.setText(this.fourthTextInput, ViewModelTextFourthValue);
        }
    }

    // callback impls
    private final android.view.View.OnClickListener mCallback;

    /**
     * callbackId and the clicked view are ignored because this binding wires a single callback;
     * with a null view model the click does nothing.
     */
    @Override
    public final void onClick(int callbackId, android.view.View callbackArg_0) {

        // Getting ViewModel from listener

        ProfileEditViewModel ViewModel = profileEditViewModel;
        boolean ViewModelJavaLangObjectNull = (ViewModel) != (null);
        if (ViewModelJavaLangObjectNull) {

            ViewModel.checkDeactivationBlockers();

        }
    }
}

/*
 * Shows a profile form (first name, last name, email and a marketing opt-in toggle) and prefills
 * it from the ProfileIdentityProvider held by IdentityProviderManager. onViewCreated binds the
 * layout, marks the intake as shown, fills the fields and wires the buttons. The fragment is the
 * focus listener for all three inputs: it restyles each field's container and checks the email
 * when that field loses focus. Accept stores the form only if the email check passes, then moves
 * on or finishes the activity.
 */
package com.briterio.identityproviders.view

import android.os.Bundle
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import co.selrania.android.ui.util.getParentView
import co.selrania.android.ui.util.onClick
import com.briterio.base.analytics.Analytics
import com.briterio.base.util.StyleUtil
import com.briterio.identityProvider.profile.databinding.ProfileIntakeFragmentBinding
import com.briterio.identityProvider.profile.R
import com.briterio.identityprovider.IdentityProviderManager
import com.briterio.identityproviders.ProfileIdentityProvider
import com.briterio.intake.IntakeFragment
import com.briterio.intake.view.IntakeActivity

class ProfileIntakeFragment : IntakeFragment(),
  View.OnFocusChangeListener {

  private lateinit var binding: ProfileIntakeFragmentBinding

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    return inflater.inflate(
      R.layout.profile_intake_fragment,
      container,
      false
    )
  }

  override fun onViewCreated(
    view: View,
    savedInstanceState: Bundle?
  ) {
    super.onViewCreated(view, savedInstanceState)

    // validateEmail and onFocusChange read binding, so they rely on this assignment having run
    // first.
    binding = ProfileIntakeFragmentBinding.bind(view)

    val profileIdentityProvider = IdentityProviderManager.get(ProfileIdentityProvider::class)
    (profileIdentityProvider)?.setIntakeShown()

    binding.btnPrivacyCheckbox.onClick {
      // The opt-in is a view's selected state flipped by hand, and isSelected is the value that
      // gets stored.
      binding.btnPrivacyCheckbox.isSelected = !binding.btnPrivacyCheckbox.isSelected
    }

    val hintTextColor = StyleUtil.getColorFromStyle(
      view.context,
      R.style.profile_form_field_placeholder,
      android.R.attr.textColor,
      binding.inputFirstName.currentTextColor
    )

    binding.inputFirstName.setHintTextColor(hintTextColor)
    binding.inputLastName.setHintTextColor(hintTextColor)
    binding.inputEmail.setHintTextColor(hintTextColor)

    // With no provider or identity, these receive null and the fields stay empty.
    binding.inputFirstName.setText(profileIdentityProvider?.identity?.firstName)
    binding.inputLastName.setText(profileIdentityProvider?.identity?.lastName)
    binding.inputEmail.setText(profileIdentityProvider?.identity?.email)
    // The opt-in starts unselected when there is no provider or identity.
    binding.btnPrivacyCheckbox.isSelected = profileIdentityProvider?.identity?.emailMarketingOptIn ?: false

    binding.inputFirstName.onFocusChangeListener = this
    binding.inputLastName.onFocusChangeListener = this
    binding.inputEmail.onFocusChangeListener = this

    // Allow the user to move to any next screen
    binding.btnSkip.onClick { if (!moveToNextPage()) activity?.finish() }

    binding.btnAccept.onClick { onAcceptClicked(profileIdentityProvider) }

    Analytics.getAnalytics().trackProfileFormView()
  }

  private fun validateEmail(): Boolean {
    val emailStr = binding.inputEmail.text.toString()
    val validEmail = emailStr.isNotBlank() && Patterns.EMAIL_ADDRESS.matcher(emailStr).matches()

    binding.errorEmailValidation.visibility = if (!validEmail) View.VISIBLE else View.GONE
    // && binds tighter than ||, so this passes when the email is valid, or when it is blank and
    // the host is not an IntakeActivity. For example, a blank email in another activity gives
    // false || (true && true), which is true.
    return validEmail || activity !is IntakeActivity && emailStr.isBlank() // If it's not an intake, we also allow blank inputEmails.
  }

  private fun onAcceptClicked(profileIdentityProvider: ProfileIdentityProvider?) {
    // A failed check stores nothing and does not navigate.
    if (validateEmail()) {
      Analytics.getAnalytics().trackProfileFormFilledIn()

      // Saves the profile information
      profileIdentityProvider?.storeProfile(
        if (binding.inputFirstName.text.isEmpty()) null else binding.inputFirstName.text.toString(),
        if (binding.inputLastName.text.isEmpty()) null else binding.inputLastName.text.toString(),
        if (binding.inputEmail.text.isEmpty()) null else binding.inputEmail.text.toString(),
        binding.btnPrivacyCheckbox.isSelected
      )

      // A false result from moveToNextPage means no page followed, so the host activity is closed.
      if (!moveToNextPage())
        activity?.finish()
    }
  }

  override fun onFocusChange(
    v: View,
    hasFocus: Boolean
  ) {
    val containerStyleId = if (hasFocus) R.style.profile_form_field_container_focus else R.style.profile_form_field_container

    // The cast holds because only the three EditTexts register this listener.
    val editText = v as EditText
    val container: ViewGroup? = editText.getParentView()
    if (container != null)
      container.background = StyleUtil.getDrawableFromStyle(
        v.context,
        containerStyleId,
        android.R.attr.background
      )

    // Checking on blur shows or hides the error before Accept is pressed.
    if (v == binding.inputEmail && !hasFocus) {
      // validate inputEmail
      validateEmail()
    }
  }
}

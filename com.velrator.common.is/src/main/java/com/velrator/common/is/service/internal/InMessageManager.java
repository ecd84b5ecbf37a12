/*
 * Turns a raw inbound message string into the handler object that accepts it. The constructor
 * fills the list this class itself is with one instance of each handler type, in a fixed order,
 * and keeps the support object it was given. handleMessage then walks that list from index 0,
 * offering the string and the support object to each handler until one reports a match, and
 * returns that registered instance. When nothing matches, a new UnknownInMessage built from the
 * string gets the same chance to process it and is returned instead. The constructor must finish
 * before any lookup, since lookups rely on the list and the stored support object.
 */
package com.velrator.common.is.service.internal;

import com.velrator.common.is.service.internal.messages.in.AddAddressBreakpointMessage;
import com.velrator.common.is.service.internal.messages.in.AddFunctionBreakpointMessage;
import com.velrator.common.is.service.internal.messages.in.AddIncludePathAllMessage;
import com.velrator.common.is.service.internal.messages.in.AddIncludePathMessage;
import com.velrator.common.is.service.internal.messages.in.AddLibraryAllMessage;
import com.velrator.common.is.service.internal.messages.in.AddLibraryMessage;
import com.velrator.common.is.service.internal.messages.in.AddLineBreakpointMessage;
import com.velrator.common.is.service.internal.messages.in.BuildFileMessage;
import com.velrator.common.is.service.internal.messages.in.BuildMessage;
import com.velrator.common.is.service.internal.messages.in.BuildProjectMessage;
import com.velrator.common.is.service.internal.messages.in.CleanMessage;
import com.velrator.common.is.service.internal.messages.in.CreateLinkedSourceFileMessage;
import com.velrator.common.is.service.internal.messages.in.CreateNewBuildConfigurationMessage;
import com.velrator.common.is.service.internal.messages.in.CreateProjectMessage;
import com.velrator.common.is.service.internal.messages.in.CreateVirtualFolderMessage;
import com.velrator.common.is.service.internal.messages.in.DisconnectMessage;
import com.velrator.common.is.service.internal.messages.in.DoesDebugSessionExistMessage;
import com.velrator.common.is.service.internal.messages.in.DoesLaunchConfigNeedUpgradeMessage;
import com.velrator.common.is.service.internal.messages.in.DoesProjectNeedUpgradeMessage;
import com.velrator.common.is.service.internal.messages.in.DownloadLoadmoduleMessage;
import com.velrator.common.is.service.internal.messages.in.ExcludeFileAllMessage;
import com.velrator.common.is.service.internal.messages.in.ExcludeFileMessage;
import com.velrator.common.is.service.internal.messages.in.ExecuteDebugCommandMessage;
import com.velrator.common.is.service.internal.messages.in.ExecuteDebugScriptMessage;
import com.velrator.common.is.service.internal.messages.in.GetActiveBuildConfigurationNameMessage;
import com.velrator.common.is.service.internal.messages.in.GetAllBreakpointsMessage;
import com.velrator.common.is.service.internal.messages.in.GetAllFilesMessage;
import com.velrator.common.is.service.internal.messages.in.GetAvailableToolchainVersionsMessage;
import com.velrator.common.is.service.internal.messages.in.GetBuildConfigurationDetailsMessage;
import com.velrator.common.is.service.internal.messages.in.GetBuildConfigurationNamesMessage;
import com.velrator.common.is.service.internal.messages.in.GetDebugConfigurationDetailsMessage;
import com.velrator.common.is.service.internal.messages.in.GetDebugConfigurationNamesMessage;
import com.velrator.common.is.service.internal.messages.in.GetDebugConfigurationOptionMessage;
import com.velrator.common.is.service.internal.messages.in.GetDebugSessionStatusMessage;
import com.velrator.common.is.service.internal.messages.in.GetDeviceGroupListMessage;
import com.velrator.common.is.service.internal.messages.in.GetDeviceGroupMessage;
import com.velrator.common.is.service.internal.messages.in.GetDeviceGroupPinListMessage;
import com.velrator.common.is.service.internal.messages.in.GetDeviceNameListMessage;
import com.velrator.common.is.service.internal.messages.in.GetErrrorMessagesMessage;
import com.velrator.common.is.service.internal.messages.in.GetExpressionFMessage;
import com.velrator.common.is.service.internal.messages.in.GetExpressionIMessage;
import com.velrator.common.is.service.internal.messages.in.GetExpressionInfoMessage;
import com.velrator.common.is.service.internal.messages.in.GetExpressionSMessage;
import com.velrator.common.is.service.internal.messages.in.GetGlobalVariablesMessage;
import com.velrator.common.is.service.internal.messages.in.GetProjectDetailsMessage;
import com.velrator.common.is.service.internal.messages.in.GetProjectNameMessage;
import com.velrator.common.is.service.internal.messages.in.GetProjectNamesMessage;
import com.velrator.common.is.service.internal.messages.in.GetRegisterMessage;
import com.velrator.common.is.service.internal.messages.in.GetSourceLineAddressMessage;
import com.velrator.common.is.service.internal.messages.in.GetStatusMessage;
import com.velrator.common.is.service.internal.messages.in.GetTimeMeasurementResultMessage;
import com.velrator.common.is.service.internal.messages.in.GetTimerProvidersMessage;
import com.velrator.common.is.service.internal.messages.in.GetTimersMessage;
import com.velrator.common.is.service.internal.messages.in.GetToolOptionIdMessage;
import com.velrator.common.is.service.internal.messages.in.GetToolOptionValueMessage;
import com.velrator.common.is.service.internal.messages.in.GetToolchainIdMessage;
import com.velrator.common.is.service.internal.messages.in.GetToolchainMessage;
import com.velrator.common.is.service.internal.messages.in.GetToolchainVersionMessage;
import com.velrator.common.is.service.internal.messages.in.GetToolchainsMessage;
import com.velrator.common.is.service.internal.messages.in.GetTraceDataMessage;
import com.velrator.common.is.service.internal.messages.in.GetTraceProvidersMessage;
import com.velrator.common.is.service.internal.messages.in.GetTraceRecordCountMessage;
import com.velrator.common.is.service.internal.messages.in.GetTraceSettingsMessage;
import com.velrator.common.is.service.internal.messages.in.GetVariableSizeMessage;
import com.velrator.common.is.service.internal.messages.in.GetVariableTypeMessage;
import com.velrator.common.is.service.internal.messages.in.ImportProjectMessage;
import com.velrator.common.is.service.internal.messages.in.InMessage;
import com.velrator.common.is.service.internal.messages.in.IncludeFileAllMessage;
import com.velrator.common.is.service.internal.messages.in.IncludeFileMessage;
import com.velrator.common.is.service.internal.messages.in.IncludeSourceFolderMessage;
import com.velrator.common.is.service.internal.messages.in.IsBigEndianTargetMessage;
import com.velrator.common.is.service.internal.messages.in.IsDebugSessionRunningMessage;
import com.velrator.common.is.service.internal.messages.in.IsDebugSessionSuspendedMessage;
import com.velrator.common.is.service.internal.messages.in.IsFileExistsInProjectMessage;
import com.velrator.common.is.service.internal.messages.in.IsLinkedFileMessage;
import com.velrator.common.is.service.internal.messages.in.IsMulticoreDeviceMessage;
import com.velrator.common.is.service.internal.messages.in.IsProjectExistsMessage;
import com.velrator.common.is.service.internal.messages.in.IsProjectOpenMessage;
import com.velrator.common.is.service.internal.messages.in.IsTimerSupportedMessage;
import com.velrator.common.is.service.internal.messages.in.IsTraceSupportedMessage;
import com.velrator.common.is.service.internal.messages.in.LaunchDebugSessionMessage;
import com.velrator.common.is.service.internal.messages.in.OpenProjectMessage;
import com.velrator.common.is.service.internal.messages.in.ReadMemoryMessage;
import com.velrator.common.is.service.internal.messages.in.RefreshProjectMessage;
import com.velrator.common.is.service.internal.messages.in.RegisterReminder;
import com.velrator.common.is.service.internal.messages.in.RemoveAddressBreakpointMessage;
import com.velrator.common.is.service.internal.messages.in.RemoveAllBreakpointsMessage;
import com.velrator.common.is.service.internal.messages.in.RemoveFunctionBreakpointMessage;
import com.velrator.common.is.service.internal.messages.in.RemoveIncludePathAllMessage;
import com.velrator.common.is.service.internal.messages.in.RemoveIncludePathMessage;
import com.velrator.common.is.service.internal.messages.in.RemoveLibraryAllMessage;
import com.velrator.common.is.service.internal.messages.in.RemoveLibraryMessage;
import com.velrator.common.is.service.internal.messages.in.RemoveLineBreakpointMessage;
import com.velrator.common.is.service.internal.messages.in.RemoveLinkedFileMessage;
import com.velrator.common.is.service.internal.messages.in.RemoveProjectMessage;
import com.velrator.common.is.service.internal.messages.in.ResetDebugSessionMessage;
import com.velrator.common.is.service.internal.messages.in.ResumeDebugSessionMessage;
import com.velrator.common.is.service.internal.messages.in.SelectTimerProviderMessage;
import com.velrator.common.is.service.internal.messages.in.SelectTraceProviderMessage;
import com.velrator.common.is.service.internal.messages.in.SetActiveBuildConfigurationMessage;
import com.velrator.common.is.service.internal.messages.in.SetDebugConfigurationOptionMessage;
import com.velrator.common.is.service.internal.messages.in.SetExpressionFMessage;
import com.velrator.common.is.service.internal.messages.in.SetExpressionIMessage;
import com.velrator.common.is.service.internal.messages.in.SetExpressionSMessage;
import com.velrator.common.is.service.internal.messages.in.SetRegisterMessage;
import com.velrator.common.is.service.internal.messages.in.SetToolOptionMessage;
import com.velrator.common.is.service.internal.messages.in.SetToolchainVersionMessage;
import com.velrator.common.is.service.internal.messages.in.SetTraceSettingsMessage;
import com.velrator.common.is.service.internal.messages.in.SkipAllBreakpointsMessage;
import com.velrator.common.is.service.internal.messages.in.StepInMessage;
import com.velrator.common.is.service.internal.messages.in.StepOutMessage;
import com.velrator.common.is.service.internal.messages.in.StepOverMessage;
import com.velrator.common.is.service.internal.messages.in.SuspendDebugSessionMessage;
import com.velrator.common.is.service.internal.messages.in.SymbolToAddressMessage;
import com.velrator.common.is.service.internal.messages.in.TerminateDebugSessionMessage;
import com.velrator.common.is.service.internal.messages.in.Terminatee2StudioMessage;
import com.velrator.common.is.service.internal.messages.in.UnknownInMessage;
import com.velrator.common.is.service.internal.messages.in.UpgradeLaunchConfigMessage;
import com.velrator.common.is.service.internal.messages.in.UpgradeProjectMessage;
import com.velrator.common.is.service.internal.messages.in.WriteMemoryMessage;

import java.util.ArrayList;

/**
 * <pre>
 * 入力メッセージを集约して、入力メッセージを识别するためのマネージャクラス。
 * 该当する入力メッセージオブジェクトを返す。
 * </pre>
 *
 */
public class InMessageManager extends ArrayList<InMessage>{

    /**
     * Single support object handed to every handler on every lookup; it is assigned only in the
     * constructor, so all handlers share it for the manager's lifetime.
     */
    private IInMessageSupport inMessageSupport = null;

    /**
     * コンストラクタ。
     *
     * @param inMessageSupport 各入力メッセージクラスhandleMessage()メソッドの引数として引き渡すオブジェクト
     */
    public InMessageManager(IInMessageSupport inMessageSupport){
        // Stored before any handler is added; the reference is kept as given, so a null argument
        // is passed unchanged into each handler's handleMessage call.
        this.inMessageSupport = inMessageSupport;

        // List order is the matching order: handleMessage stops at the first handler whose
        // handleMessage returns true, so if two handlers could accept the same string the one
        // added earlier wins. Moving or inserting an add line can therefore change which handler
        // answers. Each type is instantiated once here, and later lookups hand back these same
        // instances rather than new ones.
        add(new AddAddressBreakpointMessage());
        add(new AddFunctionBreakpointMessage());
        add(new AddIncludePathAllMessage());
        add(new AddIncludePathMessage());
        add(new AddLibraryAllMessage());
        add(new AddLibraryMessage());
        add(new AddLineBreakpointMessage());
        // BuildMessage is offered each string before BuildProjectMessage and BuildFileMessage,
        // with CreateProjectMessage between them. Keep this relative order when adding
        // build-related handlers, because whichever one accepts a string first is the one
        // returned.
        add(new BuildMessage());
        add(new CreateProjectMessage());
        add(new BuildProjectMessage());
        add(new BuildFileMessage());
        add(new CleanMessage());
        add(new DisconnectMessage());
        add(new ExcludeFileAllMessage());
        add(new ExcludeFileMessage());
        add(new ExecuteDebugCommandMessage());
        add(new ExecuteDebugScriptMessage());
        add(new GetBuildConfigurationDetailsMessage());
        add(new GetActiveBuildConfigurationNameMessage());
        add(new SetActiveBuildConfigurationMessage());
        add(new CreateNewBuildConfigurationMessage());
        add(new GetBuildConfigurationNamesMessage());
        add(new GetDebugConfigurationDetailsMessage());
        add(new GetDebugConfigurationNamesMessage());
        add(new GetDebugSessionStatusMessage());
        add(new GetErrrorMessagesMessage());
        add(new GetExpressionFMessage());
        add(new GetExpressionIMessage());
        add(new GetExpressionSMessage());
        add(new GetProjectDetailsMessage());
        add(new GetProjectNameMessage());
        add(new GetProjectNamesMessage());
        add(new GetDeviceGroupMessage());
        add(new GetRegisterMessage());
        add(new GetStatusMessage());
        add(new GetToolchainsMessage());
        add(new ImportProjectMessage());
        add(new IsFileExistsInProjectMessage());
        add(new IsLinkedFileMessage());
        add(new RemoveLinkedFileMessage());
        add(new IncludeFileAllMessage());
        add(new IncludeFileMessage());
        add(new CreateVirtualFolderMessage());
        add(new CreateLinkedSourceFileMessage());
        add(new IncludeSourceFolderMessage());
        add(new IsDebugSessionSuspendedMessage());
        add(new IsDebugSessionRunningMessage());
        add(new IsProjectExistsMessage());
        add(new IsProjectOpenMessage());
        add(new RemoveProjectMessage());
        add(new LaunchDebugSessionMessage());
        add(new OpenProjectMessage());
        add(new ReadMemoryMessage());
        add(new RefreshProjectMessage());
        add(new RemoveAddressBreakpointMessage());
        add(new RemoveAllBreakpointsMessage());
        add(new RemoveFunctionBreakpointMessage());
        add(new RemoveIncludePathAllMessage());
        add(new RemoveIncludePathMessage());
        add(new RemoveLibraryAllMessage());
        add(new RemoveLibraryMessage());
        add(new GetAllFilesMessage());
        add(new RemoveLineBreakpointMessage());
        add(new ResetDebugSessionMessage());
        add(new ResumeDebugSessionMessage());
        add(new SetExpressionFMessage());
        add(new SetExpressionIMessage());
        add(new SetExpressionSMessage());
        add(new SetRegisterMessage());
        add(new SetToolOptionMessage());
        add(new GetToolOptionIdMessage());
        add(new GetToolOptionValueMessage());
        add(new StepInMessage());
        add(new StepOutMessage());
        add(new StepOverMessage());
        add(new SuspendDebugSessionMessage());
        add(new SymbolToAddressMessage());
        add(new TerminateDebugSessionMessage());
        add(new Terminatee2StudioMessage());
        add(new WriteMemoryMessage());
        add(new GetGlobalVariablesMessage());
        add(new DoesProjectNeedUpgradeMessage());
        add(new UpgradeProjectMessage());
        add(new DoesLaunchConfigNeedUpgradeMessage());
        add(new UpgradeLaunchConfigMessage());

        // A handler takes part in dispatch only once it is added in this constructor. The grouped
        // additions from here on follow the same first-match rule, so a handler added near the end
        // is consulted only after every earlier one has declined.
        add(new GetAvailableToolchainVersionsMessage());
        add(new SetToolchainVersionMessage());
        add(new GetToolchainMessage());
        add(new GetToolchainIdMessage());
        add(new GetToolchainVersionMessage());

        add(new GetSourceLineAddressMessage());

        add(new DownloadLoadmoduleMessage());

        add(new IsBigEndianTargetMessage());

        add(new SkipAllBreakpointsMessage());
        add(new GetAllBreakpointsMessage());

        add(new GetVariableSizeMessage());
        add( new GetVariableTypeMessage() );
        add(new IsMulticoreDeviceMessage());
        add( new GetDebugConfigurationOptionMessage() );
        add( new SetDebugConfigurationOptionMessage() );
        add( new DoesDebugSessionExistMessage() );

        add( new GetDeviceGroupListMessage() );
        add( new GetDeviceGroupPinListMessage() );
        add( new GetDeviceNameListMessage() );

        // The trace and timer handlers sit late in the list, so each of their strings is first
        // offered to every handler above. Their position decides how many calls happen before a
        // match, and which handler wins if another one also accepts the string.
        add(new GetTraceProvidersMessage());
        add(new SelectTraceProviderMessage());
        add(new IsTraceSupportedMessage());
        add(new GetTraceSettingsMessage());
        add(new SetTraceSettingsMessage());
        add(new GetTimerProvidersMessage());
        add(new SelectTimerProviderMessage());
        add(new IsTimerSupportedMessage());
        add(new GetTimersMessage());
        add(new GetTimeMeasurementResultMessage());
        add(new GetExpressionInfoMessage());
        add(new GetTraceDataMessage());
        add(new GetTraceRecordCountMessage());
        // Last registered handler, so it sees a string only after every other handler has returned
        // false. An unmatched string therefore costs one handleMessage call per entry in the list
        // before falling through to UnknownInMessage.
        add(new RegisterReminder());
    }

    /**
     * メッセージ文字列に合致する入力メッセージオブジェクトを返します。
     * 合致するものがない場合はUnknownInMessageを返します。
     *
     * @param mess  入力メッセージ文字列
     * @return      合致した入力メッセージオブジェクト
     */
    InMessage handleMessage(String mess){

        // Holds the candidate under test. After the loop it is reassigned to the fallback, so its
        // last loop value is never returned.
        InMessage m = null;

        // Because the manager is itself a public ArrayList, other code can add or remove handlers
        // after construction. size() is read on each pass, so such changes take effect on the next
        // lookup, and with an empty list every string goes straight to the fallback.
        for (int i = 0; i < size(); i++) {
            m = get(i);
            // Each handler decides for itself whether the string is its own, and receives the
            // support object in the same call. Handlers that answer false have still been called
            // with the string before a later one matches.
            if (m.handleMessage(mess, inMessageSupport) == true) {
                // The stored instance itself is returned, so the same object comes back every time
                // that handler matches. Any state it keeps from one message is still there on the
                // next lookup.
                return m;
            }
        }

        // Unlike the registered handlers, which are reused, the fallback is built anew on each
        // unmatched lookup and given the original string.
        m = new UnknownInMessage(mess);
        // The fallback receives the same support object, so it can process the unrecognized string
        // the same way a matched handler would. Its boolean result is ignored, and it is returned
        // whatever it reports.
        m.handleMessage(mess, inMessageSupport);
        // When this method returns normally its result is never null. For example, if no handler
        // accepts "X", the loop makes one handleMessage call per registered handler and then
        // returns the UnknownInMessage constructed with "X".
        return m;
    }
}

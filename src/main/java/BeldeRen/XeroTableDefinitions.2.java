package BeldeRen;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class XeroTableDefinitions {
  private Hashtable<String,String> propertyMap = new Hashtable<>();

  private List<String[]> tableDefinitions = new ArrayList<>();

  private static void addAssetTables(List<String[]> defs) {
    // Assets
    defs.add(new String[] {
        "TABLE",
        "desc", "Stores and manages asset records within Xero. It enables querying, inserting, and updating asset data, such as purchase price, asset type, depreciation settings, and more.",
        "title", "Assets",
        "other:autoSlice", "true",
        "other:sliceColumn", "AssetId",
        "other:sliceTable", "Assets",
        "other:isInsertable", "true",
        "other:isUpdateable", "true",
        "other:isDeletable", "false"
    });
    // AssetTypes
    defs.add(new String[] {
        "TABLE",
        "desc", "Defines asset types in Xero. It enables querying, inserting, and updating different asset categories used in asset management, such as vehicles, property, and equipment.",
        "title", "AssetTypes",
        "other:isInsertable", "true",
        "other:isUpdateable", "true",
        "other:isDeletable", "false"
    });
    // Settings
    defs.add(new String[] {
        "VIEW",
        "desc", "Provides access to asset-related settings within Xero, including default asset settings for the organization. It helps with configuring asset management preferences.",
        "title", "Settings",
        "other:isInsertable", "false",
        "other:isUpdateable", "false",
        "other:isDeletable", "false"
    });
    // Tenants
    defs.add(new String[] {
        "VIEW",
        "desc", "Queries the list of organizations (tenants) connected to your Xero account. It provides basic details about each organization, including ID and status, for asset management.",
        "title", "Tenants",
        "other:isInsertable", "false",
        "other:isUpdateable", "false",
        "other:isDeletable", "false"
    });
  }

  private static void addFileTables(List<String[]> defs) {
    // Associations
    defs.add(new String[] {
        "TABLE",
        "desc", "Manages the associations of files within Xero, including how files are linked to other entities (such as contacts, invoices, or projects). It allows for querying, inserting, and deleting associations between files and records.",
        "title", "Associations",
        "other:alwaysSlice", "true",
        "other:sliceColumn", "FileId",
        "other:sliceTable", "Files",
        "other:isInsertable", "true",
        "other:isUpdateable", "false",
        "other:isDeletable", "true"
    });
    // Files
    defs.add(new String[] {
        "TABLE",
        "desc", "Stores and manages files in Xero. It allows you to query, update, and delete files, such as invoices, receipts, and contracts. It provides functionality for managing digital documents attached to various records.",
        "title", "Files",
        "other:isInsertable", "false",
        "other:isUpdateable", "true",
        "other:isDeletable", "true"
    });
    // Folders
    defs.add(new String[] {
        "TABLE",
        "desc", "Manages folders within Xero's file storage system. It allows for the organization and management of files into categories.",
        "title", "Folders",
        "other:isInsertable", "true",
        "other:isUpdateable", "true",
        "other:isDeletable", "true"
    });
    // Tenants
    defs.add(new String[] {
        "VIEW",
        "desc", "Queries the list of organizations (tenants) connected to your Xero account. Each tenant corresponds to a specific Xero organization, enabling access to their data for file management.",
        "title", "Tenants",
        "other:isInsertable", "false",
        "other:isUpdateable", "false",
        "other:isDeletable", "false"
    });
  }

  private static void addPayrollTables(List<String[]> defs) {
    // EmployeeBankAccounts
    defs.add(new String[] {
        "VIEW",
        "desc", "Queries the bank accounts associated with an employee. It is used to track the employee's payment details and manage their salary or reimbursement payments.",
        "title", "EmployeeBankAccounts",
        "other:alwaysSlice", "true",
        "other:sliceColumn", "EmployeeID",
        "other:sliceTable", "Employees",
        "other:isInsertable", "false",
        "other:isUpdateable", "false",
        "other:isDeletable", "false"
    });
    // EmployeePayTemplateDeductions
    defs.add(new String[] {
        "VIEW",
        "desc", "Queries the deduction lines of the employee's pay template. It is used to manage and track various types of deductions, such as tax, superannuation, and garnishments.",
        "title", "EmployeePayTemplateDeductions",
        "other:alwaysSlice", "true",
        "other:sliceColumn", "EmployeeID",
        "other:sliceTable", "Employees",
        "other:isInsertable", "false",
        "other:isUpdateable", "false",
        "other:isDeletable", "false"
    });
    // EmployeePayTemplateEarnings
    defs.add(new String[] {
        "VIEW",
        "desc", "Queries the earnings lines of the employee's pay template. It helps track different types of earnings, such as regular wages, bonuses, and commissions.",
        "title", "EmployeePayTemplateEarnings",
        "other:alwaysSlice", "true",
        "other:sliceColumn", "EmployeeID",
        "other:sliceTable", "Employees",
        "other:isInsertable", "false",
        "other:isUpdateable", "false",
        "other:isDeletable", "false"
    });
    // EmployeePayTemplateLeave
    defs.add(new String[] {
        "VIEW",
        "desc", "Allows querying the leave lines in an employee's pay template. Leave lines track the employee's leave entitlements, such as annual, sick, and other leave types.",
        "title", "EmployeePayTemplateLeave",
        "other:alwaysSlice", "true",
        "other:sliceColumn", "EmployeeID",
        "other:sliceTable", "Employees",
        "other:isInsertable", "false",
        "other:isUpdateable", "false",
        "other:isDeletable", "false"
    });
    // EmployeePayTemplateReimbursements
    defs.add(new String[] {
        "VIEW",
        "desc", "Queries the reimbursement lines in an employee's pay template. Reimbursements cover employee expenses that are paid back by the organization.",
        "title", "EmployeePayTemplateReimbursements",
        "other:alwaysSlice", "true",
        "other:sliceColumn", "EmployeeID",
        "other:sliceTable", "Employees",
        "other:isInsertable", "false",
        "other:isUpdateable", "false",
        "other:isDeletable", "false"
    });
    // EmployeePayTemplateSupers
    defs.add(new String[] {
        "VIEW",
        "desc", "Queries the superannuation lines in an employee's pay template. Superannuation refers to the retirement savings the organization is required to contribute to on behalf of the employee.",
        "title", "EmployeePayTemplateSupers",
        "other:alwaysSlice", "true",
        "other:sliceColumn", "EmployeeID",
        "other:sliceTable", "Employees",
        "other:isInsertable", "false",
        "other:isUpdateable", "false",
        "other:isDeletable", "false"
    });
    // Employees
    defs.add(new String[] {
        "TABLE",
        "desc", "Allows you to query, insert, and update employee records. Employees are individuals working for the organization, and their data includes payroll, tax, and employment information.",
        "title", "Employees",
        "other:autoSlice", "true",
        "other:sliceColumn", "EmployeeID",
        "other:sliceTable", "Employees",
        "other:isInsertable", "true",
        "other:isUpdateable", "true",
        "other:isDeletable", "false"
    });
    // LeaveApplications
    defs.add(new String[] {
        "TABLE",
        "desc", "Manages leave applications submitted by employees. It allows for querying, inserting, and updating leave requests for various types of employee leave.",
        "title", "LeaveApplications",
        "other:isInsertable", "true",
        "other:isUpdateable", "true",
        "other:isDeletable", "false"
    });
    // LeaveBalances
    defs.add(new String[] {
        "VIEW",
        "desc", "Queries the leave balance for an employee, showing how much leave they have accrued and used, as well as how much leave is available for future use.",
        "title", "LeaveBalances",
        "other:alwaysSlice", "true",
        "other:sliceColumn", "EmployeeID",
        "other:sliceTable", "Employees",
        "other:isInsertable", "false",
        "other:isUpdateable", "false",
        "other:isDeletable", "false"
    });
    // PayItemsDeductions
    defs.add(new String[] {
        "TABLE",
        "desc", "Used to query, insert, and update deductions that are part of the employee's pay items, such as tax, union fees, or other voluntary deductions.",
        "title", "PayItemsDeductions",
        "other:isInsertable", "true",
        "other:isUpdateable", "true",
        "other:isDeletable", "false"
    });
    // PayItemsEarnings
    defs.add(new String[] {
        "TABLE",
        "desc", "Used to query, insert, and update earnings that are part of the employee's pay items, such as regular wages, bonuses, and other forms of compensation.",
        "title", "PayItemsEarnings",
        "other:isInsertable", "true",
        "other:isUpdateable", "true",
        "other:isDeletable", "false"
    });
    // PayItemsLeave
    defs.add(new String[] {
        "TABLE",
        "desc", "Allows you to manage leave-related pay items. It is used to query, insert, and update leave accruals, including annual leave and sick leave.",
        "title", "PayItemsLeave",
        "other:isInsertable", "true",
        "other:isUpdateable", "true",
        "other:isDeletable", "false"
    });
    // PayItemsReimbursements
    defs.add(new String[] {
        "TABLE",
        "desc", "Manages reimbursement-related pay items. It allows you to track and manage employee expense reimbursements within the payroll system.",
        "title", "PayItemsReimbursements",
        "other:isInsertable", "true",
        "other:isUpdateable", "true",
        "other:isDeletable", "false"
    });
    // PayrollCalendars
    defs.add(new String[] {
        "TABLE",
        "desc", "Stores and manages payroll calendars. It tracks the pay periods (for example, weekly, bi-weekly, or monthly) for the organization, helping to determine payroll schedules.",
        "title", "PayrollCalendars",
        "other:isInsertable", "true",
        "other:isUpdateable", "false",
        "other:isDeletable", "false"
    });
    // PayRuns
    defs.add(new String[] {
        "TABLE",
        "desc", "Used to query, insert, and update pay runs. A pay run represents the payroll process for a specific pay period and includes all employee payments, deductions, and taxes.",
        "title", "PayRuns",
        "other:isInsertable", "true",
        "other:isUpdateable", "true",
        "other:isDeletable", "false"
    });
    // PaySlipDeductions
    defs.add(new String[] {
        "TABLE",
        "desc", "Manages payslip deduction line items for employees. It tracks the various deductions applied to an employee's pay, such as tax or superannuation.",
        "title", "PaySlipDeductions",
        "other:sliceColumn", "PayslipID",
        "other:sliceTable", "PaySlips",
        "other:alwaysSlice", "true",
        "other:isInsertable", "true",
        "other:isUpdateable", "true",
        "other:isDeletable", "true"
    });
    // PaySlipEarnings
    defs.add(new String[] {
        "TABLE",
        "desc", "Manages payslip earnings line items. It includes details about an employee's earnings, such as salary, wages, bonuses, and commissions.",
        "title", "PaySlipEarnings",
        "other:sliceColumn", "PayslipID",
        "other:sliceTable", "PaySlips",
        "other:alwaysSlice", "true",
        "other:isInsertable", "true",
        "other:isUpdateable", "true",
        "other:isDeletable", "true"
    });
    // PaySlipLeaveAccrual
    defs.add(new String[] {
        "TABLE",
        "desc", "Tracks leave accruals on the payslip. It helps manage and report on the amount of leave an employee has accrued over time.",
        "title", "PaySlipLeaveAccrual",
        "other:sliceColumn", "PayslipID",
        "other:sliceTable", "PaySlips",
        "other:alwaysSlice", "true",
        "other:isInsertable", "true",
        "other:isUpdateable", "true",
        "other:isDeletable", "true"
    });
    // PaySlipLeaveEarnings
    defs.add(new String[] {
        "VIEW",
        "desc", "Queries the leave earnings line items for a payslip. Leave earnings refer to the pay associated with leave taken by the employee, such as annual leave or sick leave.",
        "title", "PaySlipLeaveEarnings",
        "other:sliceColumn", "PayslipID",
        "other:sliceTable", "PaySlips",
        "other:alwaysSlice", "true",
        "other:isInsertable", "false",
        "other:isUpdateable", "false",
        "other:isDeletable", "false"
    });
    // PaySlipReimbursements
    defs.add(new String[] {
        "TABLE",
        "desc", "Manages payslip reimbursement line items. It tracks reimbursements made to employees for out-of-pocket expenses.",
        "title", "PaySlipReimbursements",
        "other:sliceColumn", "PayslipID",
        "other:sliceTable", "PaySlips",
        "other:alwaysSlice", "true",
        "other:isInsertable", "true",
        "other:isUpdateable", "true",
        "other:isDeletable", "true"
    });
    // PaySlips
    defs.add(new String[] {
        "VIEW",
        "title", "PaySlips",
        "desc", "Allows querying payslips for a Xero organization. Payslips provide detailed breakdowns of employee pay, deductions, taxes, and other compensations for a specific pay period.",
        "other:sliceColumn", "PayRunID",
        "other:sliceTable", "PayRuns",
        "other:alwaysSlice", "true",
        "other:isInsertable", "false",
        "other:isUpdateable", "false",
        "other:isDeletable", "false"
    });
    // PaySlipSuperannuations
    defs.add(new String[] {
        "TABLE",
        "desc", "Manages payslip superannuation line items. Superannuation refers to the employer's contribution to an employee's retirement fund.",
        "title", "PaySlipSuperannuations",
        "other:sliceColumn", "PayslipID",
        "other:sliceTable", "PaySlips",
        "other:alwaysSlice", "true",
        "other:isInsertable", "true",
        "other:isUpdateable", "true",
        "other:isDeletable", "true"
    });
    // PaySlipTaxes
    defs.add(new String[] {
        "TABLE",
        "desc", "Tracks tax-related line items in payslips. It includes information on the tax deductions applied to an employee's pay, such as income tax and other levies.",
        "title", "PaySlipTaxes",
        "other:sliceColumn", "PayslipID",
        "other:sliceTable", "PaySlips",
        "other:alwaysSlice", "true",
        "other:isInsertable", "true",
        "other:isUpdateable", "true",
        "other:isDeletable", "true"
    });
    // PaySlipTimesheetEarnings
    defs.add(new String[] {
        "TABLE",
        "desc", "Manages payslip timesheet earnings line items. It tracks earnings that are calculated based on time worked, such as hourly wages or overtime.",
        "title", "PaySlipTimesheetEarnings",
        "other:sliceColumn", "PayslipID",
        "other:sliceTable", "PaySlips",
        "other:alwaysSlice", "true",
        "other:isInsertable", "true",
        "other:isUpdateable", "true",
        "other:isDeletable", "true"
    });
    // SuperFunds
    defs.add(new String[] {
        "TABLE",
        "desc", "Used to manage payroll super funds for employees. It tracks the superannuation funds to which employees are contributing for their retirement savings.",
        "title", "SuperFunds",
        "other:isInsertable", "true",
        "other:isUpdateable", "true",
        "other:isDeletable", "false"
    });
    // Tenants
    defs.add(new String[] {
        "VIEW",
        "desc", "Queries the list of organizations connected to your Xero account. Tenants represent different Xero organizations that the user has access to, each having its own data and configuration.",
        "title", "Tenants",
        "other:isInsertable", "false",
        "other:isUpdateable", "false",
        "other:isDeletable", "false"
    });
    // Timesheets
    defs.add(new String[] {
        "TABLE",
        "desc", "Used to query, insert, and update timesheets for a Xero organization. Timesheets record the hours worked by employees, which are used to calculate pay for hourly workers.",
        "title", "Timesheets",
        "other:isInsertable", "true",
        "other:isUpdateable", "true",
        "other:isDeletable", "false"
    });
  }

  private static void addProjectTables(List<String[]> defs) {
    // Projects
    defs.add(new String[] {
        "TABLE",
        "desc", "Manages projects in Xero, allowing you to query, insert, and update project data. Projects can be tracked for revenue, expenses, and time entries, allowing you to manage workflows and budgets.",
        "title", "Projects",
        "other:sliceColumn", "ProjectId",
        "other:isInsertable", "true",
        "other:isUpdateable", "true",
        "other:isDeletable", "false"
    });
    // Tasks
    defs.add(new String[] {
        "TABLE",
        "desc", "Stores and manages tasks associated with projects in Xero. You can query, insert, update, and delete tasks, which include details like task name, description, assigned personnel, and deadlines.",
        "title", "Tasks",
        "other:alwaysSlice", "true",
        "other:sliceColumn", "ProjectId",
        "other:sliceTable", "Projects",
        "other:isInsertable", "true",
        "other:isUpdateable", "true",
        "other:isDeletable", "true"
    });
    // Tenants
    defs.add(new String[] {
        "VIEW",
        "desc", "Queries the list of organizations connected to your Xero account. It helps retrieve tenant details associated with project management and tracking.",
        "title", "Tenants",
        "other:isInsertable", "false",
        "other:isUpdateable", "false",
        "other:isDeletable", "false"
    });
    // Time
    defs.add(new String[] {
        "TABLE",
        "desc", "Stores and manages time entries logged against projects and tasks. It allows for querying, inserting, updating, and deleting time records, which are essential for billing and resource management.",
        "title", "Time",
        "other:alwaysSlice", "true",
        "other:sliceColumn", "ProjectId",
        "other:sliceTable", "Projects",
        "other:isInsertable", "true",
        "other:isUpdateable", "true",
        "other:isDeletable", "true"
    });
    // Users
    defs.add(new String[] {
        "VIEW",
        "desc", "Queries the users associated with a specific project in Xero. It helps track who is working on a project and their roles, providing insights into team management and collaboration.",
        "title", "Users",
        "other:sliceColumn", "UserId",
        "other:isInsertable", "false",
        "other:isUpdateable", "false",
        "other:isDeletable", "false"
    });
  }

}
